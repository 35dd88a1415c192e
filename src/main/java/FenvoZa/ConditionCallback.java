/*
 * Visitor callbacks: visitColumn gets a matched column with its condition and fields, and
 * visitError gets the failure raised for a column.
 */
package FenvoZa;

public interface ConditionCallback {
    void visitColumn(QueryBlock parent, TableRef targetColumn, ConditionExpr condition, FieldDef fields);

    void visitError(QueryBlock parent, TableRef originalColumn,
            ConditionExpr condition, HttpException ex, boolean[] errorItem);
}
