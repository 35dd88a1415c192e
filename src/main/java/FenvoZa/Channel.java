package FenvoZa;

/** A channel opened by the server context for an operation. */
public interface Channel {
}
