package FenvoZa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Plans which WHERE conditions of a query on one table its source takes: plan() makes the source's filter plan
 * (buildQueryPlan), asks checkAccess whether the whole WHERE goes to it, offers each IN condition of a column to
 * resolveFilter (a SlicingMode: read the list slice by slice) and lets finishPlan add what is left to the engine.
 */
public abstract class FilterPlannerBase {
    protected MarketoContext connection;
    protected QueryHandle settings;
    protected Exception error;
    protected final Set<Object> pushedNodes = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    protected SqlCondition whereClause;
    private SqlQuery plan;

    /** The connection the plans are for, and the query (its attributes) being planned. */
    public FilterPlannerBase setContext(MarketoContext connection, QueryHandle settings) {
        this.connection = connection;
        this.settings = settings;
        return this;
    }

    protected boolean isSupported(TableReference table) {
        return table != null && !table.isSubquery();
    }

    protected abstract FilterBuilder buildQueryPlan(TableMetadata table, SqlStatement statement);

    public abstract PlanResult evaluate(QueryRequest request) throws Exception;

    /** Whether the source's plan takes the whole condition; the conditions it takes are the pushed nodes. */
    protected boolean checkAccess(SqlNode node, NodeContext context) {
        if (!(context.getPlan() instanceof CriteriaVisitor)) return false;
        CriteriaVisitor visitor = (CriteriaVisitor) context.getPlan();
        try {
            boolean all = visitor.evaluate(node);
            for (SqlNode n : node == null ? List.<SqlNode>of() : node.all()) {
                if (n instanceof ConditionExpression
                        && visitor.getClauses().stream().noneMatch(c -> c.getExpression() == n)) pushedNodes.add(n);
            }
            return all;
        } catch (HttpException e) {
            this.error = e;
            return false;
        }
    }

    /** Leaves a condition to the engine. */
    protected void addClause(SqlCondition condition, ClauseType type) {
        if (condition != null) {
            plan.getClauses().add(condition);
            pushedNodes.remove(condition);
        }
    }

    protected void addSlicedClause(SqlCondition condition, SlicingMode mode) {
        plan.getSlicedClauses().put(condition, mode);
    }

    /** Whether the query reads a mirror of its table (the source then takes no slicing). */
    protected boolean isMirrorQuery(SqlNode node) {
        return false;
    }

    protected void skipFilter(SqlNode node) {
        pushedNodes.remove(node);
    }

    /** How an IN condition on a column is read: a SlicingMode, or null to leave it to the engine. */
    protected Object resolveFilter(SqlCondition condition, TableReference table, String column) throws HttpException {
        return null;
    }

    protected void finishPlan(SqlQuery plan) {
    }

    /** Plans the statement: what its source takes, what the engine applies and the IN lists read in slices. */
    public SqlQuery plan(SqlStatement statement) throws Exception {
        plan = new SqlQuery(statement);
        pushedNodes.clear();
        error = null;
        SqlNode where = statement.getCriteria();
        whereClause = where instanceof SqlCondition ? (SqlCondition) where : null;
        TableReference table = statement.getTable();
        FilterBuilder builder = isSupported(table)
                ? buildQueryPlan(ConfigReader.getTableInfo(connection, table), statement) : null;
        if (builder == null || !checkAccess(where, new NodeContext(table, builder))) {
            if (whereClause != null && !plan.getClauses().contains(whereClause)) {
                addClause(whereClause, ClauseType.Where);
            }
        }
        if (error != null) throw error;
        List<SqlNode> nodes = where == null ? new ArrayList<SqlNode>() : where.all();
        for (SqlNode n : nodes) {
            OperatorExpression o = n instanceof OperatorExpression ? (OperatorExpression) n : null;
            if (o != null && o.getOperator() == ComparisonOperator.IN && o.getLeftOperand() instanceof ColumnExpression
                    && o.getRightOperand() instanceof ListExpression && !isMirrorQuery(n)) {
                Object mode = resolveFilter(o, table, ((ColumnExpression) o.getLeftOperand()).getColumnName());
                if (mode instanceof SlicingMode) addSlicedClause(o, (SlicingMode) mode);
            } else if (n instanceof ConditionExpression && !pushedNodes.contains(n)) {
                skipFilter(n);
            }
        }
        finishPlan(plan);
        return plan;
    }
}
