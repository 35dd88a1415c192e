/*
 * Turns a comparison between a column of this table and an operand into a SQL condition. It
 * prefers a subquery form when the operand resolves to an expandable value list. Otherwise it
 * quotes the column identifier and places it before the right side's own SQL.
 */
package FenvoZa;

import java.util.List;

class ConditionComparison extends ConditionBase {
   ConditionComparison(PlanBuilder planner, ColumnInfo column, ConditionOperand operand, TableRef tableRef, boolean enabled, boolean strict) {
      super(planner, column, operand, tableRef, enabled, strict);
   }

   @Override
   protected boolean canApply(ExpressionNode left, boolean strict) {
      if(!NameUtils.sameName(((ColumnReference)left).getTable().getName(), this.table.getName())) {
         return false;
      } else if(strict && this.operand.isComplex()) {
         // In strict mode, a complex operand is refused and the plan is flagged with NO_FAST_PATH.
         this.planner.addFlag(PlanFlag.NO_FAST_PATH);
         return false;
      } else {
         return true;
      }
   }

   @Override
   protected ConditionSql build(ExpressionNode left, ExpressionNode right, boolean selectValues, boolean negated) throws Exception {
      SqlIdentifier identifier = ((SourceTable)this.planner.getSource()).getIdentifier();
      String sql = null;
      Object resolved = this.operand.resolve(this.planner.getSource());
      if(resolved instanceof ValueList && ((ValueList)resolved).canExpand()) {
         ((InPredicatePushdown)right).disable();

         // Pushdown on the right side is switched off only while the subquery is built. The
         // finally block re-enables it even when building throws.
         try {
            SqlIdentifier[] identifiers = new SqlIdentifier[]{identifier};
            List selectList = ((InPredicatePushdown)right).getSelectList(selectValues);
            ConditionSql result = this.planner.buildSubqueryCondition(this.table, (ValueList)resolved, identifiers, null, selectList, null, negated, this.getParameters(), this.alias);
            if(result != null) {
               return result;
            }

            // A null subquery result falls back to inline SQL, with selected values turned off.
            selectValues = false;
         } finally {
            ((InPredicatePushdown)right).enable();
         }
      }
      sql = ((InPredicatePushdown)right).toSqlString(selectValues);

      if(sql != null) {
         StringBuilder builder = new StringBuilder();
         builder.append(SqlFormatter.getDefault().quote(identifier));
         builder.append(" ").append(sql);
         sql = builder.toString();
      }

      JoinSpec join = null;
      // When the right side yields no SQL, the condition becomes FALSE and any join is cleared.
      // Otherwise, when collectJoin is set, the left column and the right side's select list
      // become the keys of a join spec.
      if(sql == null) {
         this.clearJoin();
         sql = "FALSE";
      } else if(this.collectJoin) {
         this.setJoinColumns(new ColumnReference[]{(ColumnReference)left});
         this.setJoinValues(((InPredicatePushdown)right).buildSelectList(selectValues));
         join = this.planner.buildJoin(this.table, this.keyColumns, this.alias, this.getLeftKeys(), this.getRightKeys());
      }

      return new ConditionSql(negated, sql, this.getParameters(), join, this.alias);
   }
}
