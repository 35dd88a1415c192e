package FenvoZa;

/** A query run on a provider's connection (its executor). */
public class QueryTask extends QueryRequest {
    public QueryTask(DataProvider.Source connection, QuerySpec query) {
        super(connection.connection, query);
    }
}
