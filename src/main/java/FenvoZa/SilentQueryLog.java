package FenvoZa;

/** The QueryLog of a query that is not traced: it keeps nothing. */
public class SilentQueryLog implements QueryLog {
    @Override
    public void write(LogMessage message, LogCategory category) {
    }
}
