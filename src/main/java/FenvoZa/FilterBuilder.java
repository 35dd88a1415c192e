package FenvoZa;

/** A WHERE clause turned into an API request; the files call its one run under three names. */
public interface FilterBuilder {
    void build() throws HttpException;

    default void initialize() throws HttpException {
        build();
    }

    default void prepare() throws HttpException {
        build();
    }
}
