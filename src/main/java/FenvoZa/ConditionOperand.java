package FenvoZa;

/** The other side of a comparison that the planner pushes down, as the query gives it. */
class ConditionOperand {
   private final SqlNode node;

   ConditionOperand(SqlNode node) {
      this.node = node;
   }

   /** Whether it calls a function or holds a subquery. */
   boolean isComplex() {
      return this.node.all().stream().anyMatch(n -> n instanceof SqlCall || n instanceof SubqueryExpression);
   }

   /** What it stands for over the source: the node itself (a ValueList stays a list). */
   Object resolve(Object source) {
      return this.node;
   }
}
