package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/** A comparison on a column of one table that the planner may push down to the table's source as SQL text. */
abstract class ConditionBase {
   protected final PlanBuilder planner;
   protected final ConditionOperand operand;
   protected final TableRef table;
   protected final String alias;
   protected final boolean collectJoin;
   protected final ColumnInfo[] keyColumns;
   private final boolean strict;
   private final List<Object> parameters = new ArrayList<>();
   private ColumnReference[] leftKeys;
   private List<?> rightKeys;

   ConditionBase(PlanBuilder planner, ColumnInfo column, ConditionOperand operand, TableRef table, boolean collectJoin,
         boolean strict) {
      this.planner = planner;
      this.operand = operand;
      this.table = table;
      this.alias = table.getReferenceName();
      this.collectJoin = collectJoin;
      this.keyColumns = new ColumnInfo[]{column};
      this.strict = strict;
   }

   /** The condition's SQL when it applies to the column left of this table, else null. */
   ConditionSql apply(ExpressionNode left, ExpressionNode right, boolean selectValues, boolean negated)
         throws Exception {
      return this.canApply(left, this.strict) ? this.build(left, right, selectValues, negated) : null;
   }

   protected abstract boolean canApply(ExpressionNode left, boolean strict);

   protected abstract ConditionSql build(ExpressionNode left, ExpressionNode right, boolean selectValues,
         boolean negated) throws Exception;

   /** The values of the condition's parameters (none while the values are written in line). */
   protected List<Object> getParameters() {
      return this.parameters;
   }

   protected void clearJoin() {
      this.leftKeys = null;
      this.rightKeys = null;
   }

   protected void setJoinColumns(ColumnReference[] columns) {
      this.leftKeys = columns;
   }

   protected void setJoinValues(List<?> values) {
      this.rightKeys = values;
   }

   protected ColumnReference[] getLeftKeys() {
      return this.leftKeys;
   }

   protected List<?> getRightKeys() {
      return this.rightKeys;
   }
}
