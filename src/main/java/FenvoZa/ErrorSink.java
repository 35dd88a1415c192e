package FenvoZa;

/** Where a query reports an error: its code, a text and the message's arguments. */
public interface ErrorSink {
    void report(int code, String text, MessageArgs message);
}
