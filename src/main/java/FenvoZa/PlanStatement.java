package FenvoZa;

/** The statement of a plan: its query's select and the select that reads the base table. */
public interface PlanStatement {
    PlanStatement getQuery();
    SelectNode getSelect();
    SelectNode getBaseSelect();
}
