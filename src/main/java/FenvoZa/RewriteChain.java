package FenvoZa;

import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * The rewrites run on each parsed SELECT before it runs: IF, IIF and ISNULL(x) to CASE (IfToCaseTransform,
 * IifCaseRewriter, IsNullCaseRewriter),
 * {fn} escape names to the engine's names, LEFT JOIN to INNER JOIN when WHERE compares a joined column, and SELECT MIN(c)/MAX(c) FROM t to an outer MIN/MAX over
 * SELECT c FROM t WHERE c IS NOT NULL ORDER BY c ASC/DESC LIMIT 1, so that the source is asked for one row.
 */
public final class RewriteChain {
    private static final NodeTransform IF = new IfToCaseTransform();
    private static final ExpressionRewriter IIF = new IifCaseRewriter();
    private static final vfc ISNULL = new IsNullCaseRewriter();
    private static final Map<String, String> ESCAPES = Map.of("UCASE", "UPPER", "LCASE", "LOWER", "TIMESTAMPADD", "DATEADD",
            "TIMESTAMPDIFF", "DATEDIFF", "IFNULL", "ISNULL", "LENGTH", "CHAR_LENGTH");

    private RewriteChain() {
    }

    private static SqlNode node(SqlNode n) {
        try {
            if (IF.matches(n)) {
                return (SqlNode) IF.transform(n);
            }
            if (IIF.isIifCall(n)) {
                return (SqlNode) IIF.rewrite(n);
            }
            if (ISNULL.b(n)) {
                return (SqlNode) ISNULL.a(n);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (n instanceof SqlCall c && c.isEscapeFunction() && ESCAPES.containsKey(c.getName().toUpperCase())) {
            return new SqlCall(ESCAPES.get(c.getName().toUpperCase()), c.getAlias(), c.getArguments());
        }
        return n;
    }

    public static SelectStatement rewrite(SelectStatement s) {
        UnaryOperator<SqlNode> f = RewriteChain::node;
        s.getColumns().replaceAll(c -> ((SqlNode) c).transform(f));
        s.setCriteria(SqlNode.apply(s.getCriteria(), f));
        s.setHaving(SqlNode.apply(s.getHaving(), f));
        s.getGroupBy().replaceAll(n -> n.transform(f));
        s.getOrderBy().forEach(o -> o.setExpression(o.getExpression().transform(f)));
        for (JoinClause j : s.getJoins()) {
            for (SqlNode p : QueryRunner.conjuncts(s.getCriteria())) {
                // a LEFT JOIN whose joined columns WHERE compares (NULL never passes) is an INNER JOIN
                if (j.getType().equals("LEFT") && p instanceof OperatorExpression o && o.getLeftOperand() instanceof ColumnExpression c
                        && j.getTable().getReferenceName().equalsIgnoreCase(c.getTableName()) && o.getOperator().ordinal() < ComparisonOperator.IS.ordinal()) {
                    j.setType("INNER");
                }
            }
        }
        return minMax(s);
    }

    private static SelectStatement minMax(SelectStatement s) {
        if (s.getColumns().size() != 1 || !(s.getColumns().get(0) instanceof SqlCall c) || c.getArguments().size() != 1
                || !(c.getArguments().get(0) instanceof ColumnExpression col) || "*".equals(col.getName())
                || !c.getName().equalsIgnoreCase("MIN") && !c.getName().equalsIgnoreCase("MAX") || c.isDistinct()
                || s.getTable() == null || s.getTable().isSubquery() || !s.getJoins().isEmpty() || !s.getGroupBy().isEmpty()
                || s.getHaving() != null || s.getLimit() != null || s.getOffset() != null || s.isDistinct()) {
            return s;
        }
        SelectStatement inner = new SelectStatement();
        inner.setTable(s.getTable());
        inner.getColumns().add(new ColumnExpression(col.getTableName(), col.getName()));
        SqlNode notNull = new OperatorExpression(col, ComparisonOperator.IS_NOT, new LiteralExpression(null));
        inner.setCriteria(s.getCriteria() == null ? notNull : new LogicalExpression("AND", s.getCriteria(), notNull));
        inner.getOrderBy().add(new OrderItem(new ColumnExpression(col.getTableName(), col.getName()), c.getName().equalsIgnoreCase("MAX")));
        inner.setLimit(new LiteralExpression(1));
        SelectStatement outer = new SelectStatement();
        outer.setTable(new TableReference(null, null, null, inner, col.getTableName() != null ? col.getTableName() : "NESTED_QUERY_mq1234567890"));
        NodeList<SqlExpression> args = new NodeList<>();
        args.add(new ColumnExpression(col.getName()));
        outer.getColumns().add(new SqlCall(c.getName(), c.getAlias(), args));
        return outer;
    }
}
