/*
 * Holds the parts of a parsed SELECT that its base does not keep (table, criteria, columns and
 * parameters live there), and prints the whole statement back as SQL text in clause order. The
 * lists are final and changed in place, so getters hand out the live lists and setOrderBy refills
 * the existing one. clone makes a new statement whose lists are new containers, but the nodes in
 * them are shared with the source.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/** SELECT [DISTINCT] columns FROM table [joins] [WHERE] [GROUP BY] [HAVING] [ORDER BY] [LIMIT n [OFFSET m]]. */
public class SelectStatement extends QueryStatement implements QueryBlock {
    private boolean distinct;
    private final List<JoinClause> joins = new ArrayList<>();
    private final List<SqlNode> groupBy = new ArrayList<>();
    private SqlNode having;
    private final List<OrderItem> orderBy = new ArrayList<>();
    private SqlNode limit;
    private SqlNode offset;

    public SelectStatement() {
    }

    public SelectStatement(TableReference table) {
        this.table = table;
    }

    public void setOrderBy(List<?> items) {
        orderBy.clear();
        // The list is cleared first; every item must be an OrderItem, or the cast throws
        // ClassCastException.
        items.forEach(o -> orderBy.add((OrderItem) o));
    }

    public void setOrdering(List<?> items) {
        setOrderBy(items);
    }

    public List<OrderItem> getOrdering() {
        return orderBy;
    }

    @Override
    public StatementType getType() {
        return StatementType.SELECT;
    }

    public void setTable(TableReference table) {
        this.table = table;
    }

    /** The select items (SqlNode, with their aliases). */
    @Override
    public List<SqlNode> getSelectList() {
        // A new list is built on each call, so adding to or removing from it leaves the
        // statement's columns unchanged.
        List<SqlNode> out = new ArrayList<>();
        for (ColumnItem c : columns) {
            out.add((SqlNode) c);
        }
        return out;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public List<JoinClause> getJoins() {
        return joins;
    }

    public List<SqlNode> getGroupBy() {
        return groupBy;
    }

    public SqlNode getHaving() {
        return having;
    }

    public void setHaving(SqlNode having) {
        this.having = having;
    }

    public List<OrderItem> getOrderBy() {
        return orderBy;
    }

    public SqlNode getLimit() {
        return limit;
    }

    public void setLimit(Expression limit) {
        this.limit = (SqlNode) limit;
    }

    public SqlNode getOffset() {
        return offset;
    }

    public void setOffset(Expression offset) {
        this.offset = (SqlNode) offset;
    }

    /** Takes every part of another SELECT (its lists are copied). */
    protected void copyFrom(SelectStatement s) {
        // Single parts are shared with s, and list entries are appended to this statement's lists
        // without clearing them, so on a fresh statement, as clone uses it, the result matches s.
        table = s.table;
        criteria = s.criteria;
        columns.addAll(s.columns);
        parameterList.addAll(s.parameterList);
        distinct = s.distinct;
        joins.addAll(s.joins);
        groupBy.addAll(s.groupBy);
        having = s.having;
        orderBy.addAll(s.orderBy);
        limit = s.limit;
        offset = s.offset;
    }

    /** A copy whose lists are its own. */
    @Override
    public SelectStatement clone() {
        SelectStatement c = new SelectStatement();
        c.copyFrom(this);
        return c;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SELECT ").append(distinct ? "DISTINCT " : "");
        for (SqlNode n : getSelectList()) {
            // The first column gets no leading comma; the test compares by identity against
            // columns.get(0), the same object getSelectList puts first. With no columns the loop
            // body never runs, so get(0) is not reached.
            sb.append(n == columns.get(0) ? "" : ", ").append(n)
                    .append(n.hasAlias() ? " AS [" + n.getAlias() + "]" : "");
        }
        if (table != null) {
            sb.append(" FROM ").append(table);
        }
        joins.forEach(j -> sb.append(' ').append(j));
        // Each optional clause adds its text only when set, keeping SQL order: WHERE text from
        // where(), then GROUP BY, HAVING, ORDER BY.
        sb.append(where()).append(groupBy.isEmpty() ? "" : " GROUP BY " + join(groupBy));
        sb.append(having == null ? "" : " HAVING " + having)
                .append(orderBy.isEmpty() ? "" : " ORDER BY " + join(orderBy));
        // OFFSET is printed whenever it is set, even with no LIMIT.
        return sb.append(limit == null ? "" : " LIMIT " + limit)
                .append(offset == null ? "" : " OFFSET " + offset).toString();
    }
}
