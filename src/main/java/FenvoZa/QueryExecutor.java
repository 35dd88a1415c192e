/*
 * Runs a query request; the three-argument overload ignores parameters and mode by default.
 */
package FenvoZa;

public interface QueryExecutor {

    QueryResult execute(QueryRequest q) throws Exception;

    default QueryResult execute(QueryRequest q, Object parameters, int mode) throws Exception {
        return execute(q);
    }
}
