package FenvoZa;

/** The clock of the server context. */
public interface TimeSource {
}
