package FenvoZa;

/** A pool of connections of the server context. */
public interface ConnectionPool {
}
