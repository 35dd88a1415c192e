package FenvoZa;

import java.util.List;

/** A statement that gives rows (a SELECT): its select list, and itself as a parsed query. */
public abstract class QueryStatement extends SqlStatement {
    public abstract List<SqlNode> getSelectList();

    public void setFilter(SqlNode condition) {
        setCriteria(condition);
    }

    public ParsedQuery getQuery() {
        return new ParsedQuery(this);
    }
}
