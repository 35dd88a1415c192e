package FenvoZa;

/** The counters of the server context. */
public interface Metrics {
}
