package FenvoZa;

/** The JSON record holder of a metadata loader, bound to the session whose output receives what the loader lists. */
public class DriverQuery extends JsonSerializer {
    SqlStatement statement;

    /** The statement of the request. */
    public SqlStatement getStatement() {
        return statement;
    }

    private final OperationContext session;

    public DriverQuery(OperationContext session) {
        this.session = session;
    }

    public OperationContext getSession() {
        return session;
    }

    /** The record being handed over. */
    public JsonRecord getContext() {
        return getCurrentRecord();
    }

    public ResponseRow newRow() {
        return new ResponseRow();
    }
}
