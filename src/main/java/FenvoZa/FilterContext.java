package FenvoZa;

import java.util.Map;
import java.util.TreeMap;

/** The conditions a QueryFilter keeps: column = value, by column name (any case). */
public class FilterContext {
    final Map<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

    void keep(OperatorExpression e) throws Exception {
        if (e.getLeftOperand() instanceof ColumnExpression && e.getRightOperand() instanceof LiteralExpression) {
            values.put(((ColumnExpression) e.getLeftOperand()).getName(),
                    ((LiteralExpression) e.getRightOperand()).getValue());
        }
    }
}
