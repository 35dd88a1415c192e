package FenvoZa;

/** The logger of the server context (ServerContext.getLogger). */
public interface Logger {
}
