package FenvoZa;

import java.util.List;

/** A filter of QueryFilterBuilder as the bulk planner reads it (FilterCondition). */
public interface FilterEntry extends FilterValue {
    String getColumnName();

    ColumnInfo getField();

    /** The predicate the filter came from. */
    OperatorExpression getClause();

    ComparisonOperator getOperator();

    List<String> getValues();
}
