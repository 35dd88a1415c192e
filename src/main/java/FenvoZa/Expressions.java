package FenvoZa;

import java.util.List;

/** Joins conditions with AND or OR (null items are left out; null if none is left). */
public class Expressions {
    public static SqlNode combine(List<?> items, LogicalOperator operator) {
        SqlNode out = null;
        for (Object o : items) {
            if (o != null) {
                out = out == null ? (SqlNode) o
                        : new LogicalExpression(operator.name().toUpperCase(), out, (SqlNode) o);
            }
        }
        return out;
    }
}
