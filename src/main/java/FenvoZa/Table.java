package FenvoZa;

/** A table known to the server context (ServerContext.resolveTable). */
public interface Table {
}
