/*
 * Query filter that keeps only equality tests on a fixed set of schema and object name columns and
 * records everything else as residual. Each override returns true to keep a part, and false after
 * or instead of recording it as residual. adjustResult then ensures that a result is never
 * reported with status None.
 */
package FenvoZa;

public final class InformationSchemaFilter extends QueryFilter {

    /**
     * Columns whose equality comparisons are kept. They are matched through Settings.arrayContains
     * with its flag set to true.
     */
    private static final String[] SCHEMA_COLUMN_NAMES =
        {"TABLE_SCHEMA", "TABLE_NAME", "CONSTRAINT_SCHEMA", "REFERENCED_TABLE_SCHEMA",
         "ROUTINE_SCHEMA", "SPECIFIC_SCHEMA", "SPECIFIC_NAME", "db"};

    @Override
    protected FilterNode adjustResult(SelectStatement result) {
        // Mark an unfiltered result as partial.
        FilterResult filterResult = (FilterResult)super.adjustResult(result);
        // A None status is replaced by a Partial result. Copying the criteria, columns and order
        // keeps everything except the status.
        if (filterResult.getStatus() == FilterStatus.None) {
            FilterResult partialResult = new FilterResult(FilterStatus.Partial);
            partialResult.setCriteria(filterResult.getCriteria());
            partialResult.setColumns(filterResult.getColumns());
            partialResult.setOrder(filterResult.getOrder());
            filterResult = partialResult;
        }
        return filterResult;
    }

    @Override
    protected boolean filterExpression(Expression expression, FilterContext info) {
        // Only equality comparisons on the listed columns are kept; OR expressions are left as residual.
        if (expression instanceof LogicalExpression) {
            // An OR becomes residual as a whole, and its branches are not examined here. Other
            // logical operators are delegated to the base class.
            if ("OR".equals(((LogicalExpression)expression).getOperator())) {
                addResidual(expression);
                return false;
            }
            return super.filterExpression(expression, info);
        }
        if (!(expression instanceof Comparison)) {
            return super.filterExpression(expression, info);
        }
        Comparison comparison = (Comparison)expression;
        // For example, TABLE_NAME = 'x' is kept. TABLE_NAME LIKE 'x', 'x' = TABLE_NAME and
        // equality on an unlisted column all become residual.
        if (comparison.getLeft() instanceof NamedExpression) {
            String columnName = ((NamedExpression)comparison.getLeft()).getName();
            if (comparison.getOperator() == ComparisonOperator.EQUAL
                    && Settings.arrayContains(SCHEMA_COLUMN_NAMES, columnName, true)) {
                return true;
            }
        }
        addResidual(expression);
        return false;
    }

    /**
     * Operands are never kept.
     */
    @Override
    protected boolean filterOperand(Expression operand, FilterContext info) {
        return false;
    }

    /**
     * Non-null criteria are moved to the HAVING clause.
     */
    @Override
    protected boolean filterCriteria(Criteria expression, FilterContext info) {
        // A null criteria has nothing to move and counts as kept.
        if (null == expression) {
            return true;
        }
        // Criteria are never kept in place; the whole expression is recorded as residual against
        // the HAVING clause.
        addResidualCriteria(expression, QueryClause.Having);
        return false;
    }

    /**
     * Functions are never kept.
     */
    @Override
    protected boolean filterFunction(FunctionReference function, FilterContext info) {
        return false;
    }

    /**
     * Columns are never kept.
     */
    @Override
    protected boolean filterColumn(SelectColumn column, FilterContext info) {
        return false;
    }

}
