package FenvoZa;

/** The context of a chained statement: the connection and the statement it runs there. */
public class vnb {
    final MarketoContext connection;
    final SqlStatement statement;

    public vnb(MarketoContext connection, SqlStatement statement) {
        this.connection = connection;
        this.statement = statement;
    }
}
