package FenvoZa;

/** What the server context tells of its runtime. */
public interface RuntimeInfo {
}
