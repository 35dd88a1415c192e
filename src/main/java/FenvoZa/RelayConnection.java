package FenvoZa;

/// The owner of a relay: it is polled while the relay waits and receives its log lines.
interface RelayConnection
{
    void refresh();

    void log(String type, String level, String msg);
}
