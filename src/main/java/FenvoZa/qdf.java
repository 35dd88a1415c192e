package FenvoZa;

/** The handler under the name StoredProcedure implements. */
public interface qdf extends OperationHandler {
    void a(qwb connection, ktb callback, udf request) throws HttpException;

    @Override
    default void run(qwb connection, ktb callback, udf request) throws HttpException {
        a(connection, callback, request);
    }
}
