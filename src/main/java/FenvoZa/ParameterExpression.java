package FenvoZa;

import java.sql.SQLException;

/**
 * A parameter: a positional '?' or a named '@name', numbered from 1 in the order of the text. The JDBC layer binds
 * its value (setValue) before the statement runs; an unbound parameter fails with SQLState 07001.
 */
public class ParameterExpression extends SqlNode {
    private final int index;
    private final String name;
    private Object value;
    private boolean bound;

    public ParameterExpression(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setValue(Object value) {
        this.value = value;
        this.bound = true;
    }

    /** Forgets the bound value (PreparedStatement.clearParameters). */
    public void clear() {
        value = null;
        bound = false;
    }

    @Override
    public Object evaluate(EvaluationContext context, RowCursor row) throws Exception {
        if (!bound) {
            throw new SQLException("Parameter " + (name == null ? "" + index : "@" + name) + " not assigned.", "07001");
        }
        return value;
    }

    @Override
    public String toString() {
        return name == null ? "?" : "@" + name;
    }
}
