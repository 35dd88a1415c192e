/*
 * Describes one API filter condition, keeping its source predicate, comparison and column name
 * beside the value, values and column fields of ConditionValue. Builder fills a single instance
 * field by field, and build returns that instance itself, so later builder calls change a
 * condition already built.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/** A filter sent to the API: the column, the comparison, the value (or values of IN) and the predicate it came from. */
public class FilterCondition extends ConditionValue implements FieldValue, FilterEntry {
    private OperatorExpression source;
    private ComparisonOperator comparison;
    private String columnName;

    public FilterCondition() {
    }

    public FilterCondition(FilterCondition other) {
        this.source = other.source;
        this.comparison = other.comparison;
        this.value = other.value;
        // The values list is copied, so changing one condition's IN values leaves the other's
        // alone; value, column and source are shared.
        this.values = other.values == null ? null : new ArrayList<String>(other.values);
        this.column = other.column;
        this.columnName = other.columnName;
    }

    public OperatorExpression getSource() {
        return source;
    }

    @Override
    public OperatorExpression getClause() {
        // getClause and getSource, getOperator and getComparison, getName and getColumnName return
        // the same fields under the interfaces' names.
        return source;
    }

    @Override
    public ComparisonOperator getOperator() {
        return comparison;
    }

    public ComparisonOperator getComparison() {
        return comparison;
    }

    public void setComparison(ComparisonOperator comparison) {
        this.comparison = comparison;
    }

    public ColumnInfo getField() {
        return column;
    }

    public String getColumnName() {
        return columnName;
    }

    @Override
    public String getName() {
        return columnName;
    }

    public static class Builder {
        private final FilterCondition f = new FilterCondition();

        public Builder source(OperatorExpression source) {
            f.source = source;
            return this;
        }

        public Builder comparison(ComparisonOperator comparison) {
            f.comparison = comparison;
            return this;
        }

        public Builder value(String value) {
            f.value = value;
            return this;
        }

        public Builder values(List<String> values) {
            // The list is kept as given, not copied.
            f.values = values;
            return this;
        }

        public Builder column(ColumnInfo column) {
            f.column = column;
            return this;
        }

        public Builder columnName(String name) {
            f.columnName = name;
            return this;
        }

        public FilterCondition build() {
            return f;
        }
    }
}
