package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/** A SELECT as the query rewriters read it: its FROM, groups, HAVING conditions, select items and options. */
public abstract class Select extends SelectStatement {
    protected QueryInfo options;

    public TableReference getFrom() {
        return getTable();
    }

    public List<SqlNode> getGroups() {
        return getGroupBy();
    }

    public List<SqlNode> getHavings() {
        // An empty list when there is no HAVING, otherwise a single element; neither list can be
        // changed.
        return getHaving() == null ? List.of() : List.of(getHaving());
    }

    /** The filter conditions: the AND parts of WHERE. */
    public List<Condition> getConditions() {
        // A new list each call, so callers can change it without touching WHERE.
        return new ArrayList<Condition>(QueryRunner.conjuncts(getCriteria()));
    }

    public QueryInfo getOptions() {
        // Without options set, a new QueryInfo is built from this query on each call.
        return options != null ? options : QueryInfo.of(this);
    }
}
