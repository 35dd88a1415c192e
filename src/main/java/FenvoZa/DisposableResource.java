package FenvoZa;

/** A resource a query holds until it ends. */
public interface DisposableResource {
    void close() throws Exception;
}
