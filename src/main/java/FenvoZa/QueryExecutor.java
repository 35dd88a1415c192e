package FenvoZa;

public interface QueryExecutor {

    QueryResult execute(QueryRequest q) throws Exception;
}
