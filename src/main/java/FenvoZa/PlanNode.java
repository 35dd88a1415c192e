package FenvoZa;

/** A node of a query plan. */
public abstract class PlanNode {
}
