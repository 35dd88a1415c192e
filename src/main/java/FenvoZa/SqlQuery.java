package FenvoZa;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A planned query: the statement, the conditions left to the engine and the IN conditions read slice by slice. */
public class SqlQuery {
    private final SqlStatement statement;
    private final List<SqlCondition> clauses = new ArrayList<SqlCondition>();
    private final Map<SqlCondition, SlicingMode> sliced = new LinkedHashMap<SqlCondition, SlicingMode>();

    public SqlQuery(SqlStatement statement) {
        this.statement = statement;
    }

    public SqlStatement getStatement() {
        return statement;
    }

    public List<SqlCondition> getClauses() {
        return clauses;
    }

    public Map<SqlCondition, SlicingMode> getSlicedClauses() {
        return sliced;
    }
}
