package FenvoZa;

/** The context of a chained statement: the connection and the statement it runs there. */
public class ChainContext {
    final MarketoContext connection;
    final SqlStatement statement;

    public ChainContext(MarketoContext connection, SqlStatement statement) {
        this.connection = connection;
        this.statement = statement;
    }
}
