package FenvoZa;

/** Where a WHERE node is planned: the table and the plan that takes its filters. */
public class NodeContext {
    private final TableReference table;
    private final FilterBuilder plan;

    public NodeContext(TableReference table, FilterBuilder plan) {
        this.table = table;
        this.plan = plan;
    }

    public TableReference getTable() {
        return table;
    }

    public FilterBuilder getPlan() {
        return plan;
    }
}
