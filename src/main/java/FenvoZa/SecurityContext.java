package FenvoZa;

/** The security settings of the server context. */
public interface SecurityContext {
}
