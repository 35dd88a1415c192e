package FenvoZa;

/** A connection that statements pass through to (ConnectionContext). */
public interface SqlConnection {
}
