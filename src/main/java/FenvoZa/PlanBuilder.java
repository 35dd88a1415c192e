package FenvoZa;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

/** Plans the pushdown of a table's conditions: the source they are written for and the flags the plan gets. */
class PlanBuilder {
   private final Object source;
   final Set<PlanFlag> flags = EnumSet.noneOf(PlanFlag.class);

   PlanBuilder(Object source) {
      this.source = source;
   }

   Object getSource() {
      return this.source;
   }

   void addFlag(PlanFlag flag) {
      this.flags.add(flag);
   }

   /** The rows of the select list (one value each) as "[column] IN ('v', ...)"; null when there are none. */
   ConditionSql buildSubqueryCondition(TableRef table, ValueList list, SqlIdentifier[] columns, Object where,
         List<?> selectList, Object order, boolean negated, List<Object> parameters, String alias) {
      if(selectList == null || selectList.isEmpty()) {
         // Returns null rather than an empty IN list.
         return null;
      }
      // Only the first column is used, and only each row's first value.
      StringJoiner in = new StringJoiner(", ", SqlFormatter.getDefault().quote(columns[0]) + " IN (", ")");
      for(Object row : selectList) {
         // Each row must be an Object[]. A null first value becomes the literal text "null".
         in.add(new LiteralExpression(String.valueOf(((Object[])row)[0])).toString());
      }
      return new ConditionSql(negated, in.toString(), parameters, null, alias);
   }

   JoinSpec buildJoin(TableRef table, ColumnInfo[] keyColumns, String alias, ColumnReference[] leftKeys,
         List<?> rightKeys) {
      return new JoinSpec(table, keyColumns, alias, leftKeys, rightKeys);
   }
}
