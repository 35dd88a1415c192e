package FenvoZa;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks the WHERE tree of a statement: each column-to-value comparison under AND is offered to
 * addOperatorCondition (a filter of the API); any other condition (OR, NOT, column to column...) goes to addClause.
 * The engine applies the whole WHERE to the rows anyway. build() (also initialize(), prepare()) runs evaluate, then
 * populateUpdates, then prepareRequest.
 */
public abstract class CriteriaVisitor implements FilterBuilder {
    protected ObjectDescriptor table;
    protected final SqlStatement query;
    protected final ColumnCollection fieldSet;
    protected final List<ClauseEntry> clauses = new ArrayList<ClauseEntry>();
    protected String url;

    protected CriteriaVisitor(SqlStatement query, ColumnCollection fieldSet) {
        this.query = query;
        this.fieldSet = fieldSet;
    }

    @Override
    public void build() throws HttpException {
        evaluate(query.getCriteria());
        populateUpdates();
        prepareRequest();
    }

    public abstract boolean evaluate(SqlExpression criteria) throws HttpException;

    protected abstract boolean addClause(ConditionExpression child, boolean inferOnly) throws HttpException;

    public abstract boolean addOperatorCondition(ComparisonOperator operation, ConditionValue col, ConditionValue val,
                                                 boolean isDefault, SqlExpression child) throws HttpException;

    protected abstract void populateUpdates() throws HttpException;

    protected abstract void prepareRequest() throws HttpException;

    public String getUrl() {
        return url;
    }

    public List<ClauseEntry> getClauses() {
        return clauses;
    }

    /** True when the whole condition went to the API; the predicates that did are added to pushed. */
    protected boolean visit(SqlExpression node, ArrayList<FilterCondition> pushed, boolean inferOnly)
            throws HttpException {
        if (node == null) {
            return true;
        }
        if (node instanceof LogicalExpression && "AND".equalsIgnoreCase(((LogicalExpression) node).getOperator())) {
            boolean left = visit(((LogicalExpression) node).getLeft(), pushed, inferOnly);
            return visit(((LogicalExpression) node).getRight(), pushed, inferOnly) && left;
        }
        if (node instanceof OperatorExpression
                && ((OperatorExpression) node).getLeftOperand() instanceof ColumnExpression) {
            OperatorExpression op = (OperatorExpression) node;
            ConditionValue col = new ConditionValue();
            col.setColumn(fieldSet.findColumn(((ColumnExpression) op.getLeftOperand()).getColumnName()));
            ConditionValue val = readValue(op.getRightOperand());
            if (val != null) {
                if (inferOnly || !addOperatorCondition(op.getOperator(), col, val, false, op)) {
                    clauses.add(new ClauseEntry(op, ClauseType.Where));
                    return false;
                }
                return true;
            }
        }
        return node instanceof ConditionExpression ? addClause((ConditionExpression) node, inferOnly) : false;
    }

    /** The constant value(s) of a comparison's right side; null when it names a column or is no constant. */
    private static ConditionValue readValue(SqlNode right) {
        ConditionValue v = new ConditionValue();
        try {
            if (right instanceof ListExpression) {
                List<String> values = new ArrayList<String>();
                for (SqlExpression item : ((ListExpression) right).getItems()) {
                    if (!item.isStandalone()) return null;
                    values.add(text(((SqlNode) item).evaluate(null, null)));
                }
                v.setValues(values);
                v.setValue(values.isEmpty() ? null : values.get(0));
                v.rawValue = v.getValue();
                return v;
            }
            if (right instanceof LiteralExpression) {
                ConfigReader.readLiteral((LiteralExpression) right, v);
                return v;
            }
            if (right == null || !right.isStandalone() || right instanceof SubqueryExpression) return null;
            Object value = right.evaluate(null, null);
            v.rawValue = text(value);
            v.setValue(v.rawValue);
            v.setType(value == null ? ConfigReader.ValueType.NULL : ConfigReader.ValueType.STRING);
            return v;
        } catch (Exception e) {
            return null;
        }
    }

    static String text(Object value) {
        return value == null ? null : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString()
                : value.toString();
    }
}
