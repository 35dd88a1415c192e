/*
 * Pairs a ParsedQuery with the ConnectionContext it runs on, and answers type and select-list
 * questions by delegating to the parsed statement.
 */
package FenvoZa;

import java.util.List;

/** A parsed statement bound to the connection it runs on. */
public class BoundStatement extends QueryStatement {
    private final ConnectionContext connection;
    private final ParsedQuery query;

    public BoundStatement(ConnectionContext connection, ParsedQuery query) {
        this.connection = connection;
        this.query = query;
    }

    public ConnectionContext getConnection() {
        return connection;
    }

    @Override
    public ParsedQuery getQuery() {
        return query;
    }

    @Override
    public StatementType getType() {
        // The type comes from the parsed statement, not from this wrapper.
        return query.getStatement().getType();
    }

    @Override
    public List<SqlNode> getSelectList() {
        // Requires the parsed statement to be a QueryStatement; any other kind throws
        // ClassCastException here.
        return ((QueryStatement) query.getStatement()).getSelectList();
    }
}
