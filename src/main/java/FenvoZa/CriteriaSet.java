package FenvoZa;

import java.util.List;

/** The AND parts of a query's criteria (WHERE and the ON conditions of its joins). */
public class CriteriaSet {
    private final List<SqlNode> parts;

    public CriteriaSet(List<SqlNode> parts) {
        this.parts = parts;
    }

    public List<SqlNode> getParts() {
        return parts;
    }

    /** A column of the table, by its qualifier, as a FieldRef; null for anything else. */
    static FieldRef column(SqlNode n, String table) {
        ColumnExpression c = n instanceof ColumnExpression ? (ColumnExpression) n : null;
        return c != null && c.getTableName() != null && (table == null || c.getTableName().equalsIgnoreCase(table))
                ? new FieldRef(c.getTableName(), c) : null;
    }

    /**
     * The table's columns compared (ValuePropagation: with =, <>, <, >, LIKE, IN...) with another table's column or
     * with a constant; null when there are none. A part is one group.
     */
    public ReferenceMap findReferences(TableReference table, int depth, ReferenceKind kind, FilterBuilder fb) {
        ReferenceMap refs = new ReferenceMap();
        for (SqlNode p : table.getReferenceName() == null ? List.<SqlNode>of() : parts) {
            if (p instanceof OperatorExpression
                    && ((OperatorExpression) p).getOperator().ordinal() < ComparisonOperator.IS.ordinal()) {
                OperatorExpression o = (OperatorExpression) p;
                for (int side = 0; side < 2; side++) {
                    SqlNode mine = side == 0 ? o.getLeftOperand() : o.getRightOperand(),
                            other = side == 0 ? o.getRightOperand() : o.getLeftOperand();
                    FieldRef f = column(mine, table.getReferenceName()), g = column(other, null);
                    boolean constant = other.all().stream()
                            .noneMatch(n -> n instanceof ColumnExpression || n instanceof SubqueryExpression);
                    if (f != null && (g != null || constant)
                            && (side == 0 || o.getOperator() == ComparisonOperator.EQUAL)) {
                        ReferenceGroup group = new ReferenceGroup();
                        group.add(new ReferencePair(g != null ? g : new FieldRef(other), o.getOperator()));
                        refs.computeIfAbsent(f, k -> new ReferenceList()).add(group);
                    }
                }
            }
        }
        return refs.isEmpty() ? null : refs;
    }
}
