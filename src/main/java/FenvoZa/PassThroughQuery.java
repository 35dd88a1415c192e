package FenvoZa;

/** A statement that names no system table: it runs on the connection as it is. */
public class PassThroughQuery {
    private SqlConnection connection;
    private SqlStatement statement;
    private int mode;

    public void setConnection(SqlConnection connection) {
        this.connection = connection;
    }

    public void setStatement(SqlStatement statement) {
        this.statement = statement;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void prepare() throws Exception {
        // fetch casts the connection to MarketoContext, so this check has to pass before fetching.
        if (!(connection instanceof MarketoContext)) {
            throw new HttpException("HY000", "No connection to run the statement on.");
        }
    }

    public ResultData fetch(FetchOptions options) throws Exception {
        return ResultData.of(MarketoOperations.execute((MarketoContext) connection, statement));
    }
}
