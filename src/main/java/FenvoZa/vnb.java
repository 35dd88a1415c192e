package FenvoZa;

/** The context of a chained statement: the connection and the statement it runs there. */
public class vnb {
    final qwb connection;
    final SqlStatement statement;

    public vnb(qwb connection, SqlStatement statement) {
        this.connection = connection;
        this.statement = statement;
    }
}
