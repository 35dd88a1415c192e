/*
 * Evaluates a parsed call against a row. A value precomputed for this node in the row's aggregate
 * map wins. After that, a fixed set of names is handled inline, and anything else has its
 * arguments evaluated and is passed to the registry. toString rebuilds the SQL text, with
 * dedicated forms for CASE, CAST, COUNT(*) and escapes.
 */
package FenvoZa;

import java.sql.SQLException;
import java.util.function.UnaryOperator;

/**
 * A function call: NAME(args), an aggregate (with DISTINCT, COUNT(*) has no arguments), a {fn NAME(args)} escape,
 * CAST(x AS type) as CAST(x, 'type'[, length]) and CASE as CASE(operand or null, when, then, ..., [else]).
 * A function is looked up in SqlFunctions; CASE, IIF, IF, COALESCE/ISNULL/IFNULL/NVL, NULLIF, UPPER, LOWER and EXISTS
 * run here.
 */
public class SqlCall extends SqlNode {
    private final String name;
    private final NodeList<SqlExpression> arguments;
    private boolean distinct;
    private boolean escape;
    private WindowSpec window;

    public SqlCall(String name, String alias, NodeList<? extends SqlExpression> arguments) {
        this(name, arguments);
        this.alias = alias;
    }

    /**
     * The list is stored as given, not copied, so the caller's list and this node share later
     * edits, including those made by transform.
     */
    @SuppressWarnings("unchecked")
    public SqlCall(String name, NodeList<? extends SqlExpression> arguments) {
        this.name = name;
        this.arguments = (NodeList<SqlExpression>) arguments;
    }

    @Override
    public String getName() {
        return name;
    }

    public NodeList<SqlExpression> getArguments() {
        return arguments;
    }

    /**
     * Returns the same list as getArguments.
     */
    public NodeList<SqlExpression> getParameters() {
        return arguments;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public SqlCall setDistinct(boolean distinct) {
        this.distinct = distinct;
        return this;
    }

    /** Whether the call was written as a {fn ...} escape. */
    public boolean isEscapeFunction() {
        return escape;
    }

    public SqlCall setEscape(boolean escape) {
        this.escape = escape;
        return this;
    }

    /** The OVER (ORDER BY ...) of a window function (NTILE); null for any other call. */
    public WindowSpec getWindow() {
        return window;
    }

    public SqlCall setWindow(WindowSpec window) {
        this.window = window;
        return this;
    }

    /** Whether this is an aggregate: MEDIAN or one of the function registry (COUNT, SUM, AVG, MIN, MAX). */
    public boolean isAggregate() {
        // MEDIAN is decided without a registry lookup. A name the registry rejects is treated as
        // not an aggregate.
        if (name.equalsIgnoreCase("MEDIAN")) {
            return true;
        }
        try {
            return SqlFunctions.get(name, distinct) instanceof FunctionBaseAggregate;
        } catch (SQLException e) {
            return false;
        }
    }

    SqlNode arg(int i) {
        return (SqlNode) arguments.get(i);
    }

    @Override
    public SqlNode transform(UnaryOperator<SqlNode> f) {
        // Rewrites each argument first, in place in the shared list, and then applies f to this
        // node, so the rewrite runs bottom-up.
        arguments.replaceAll(n -> apply((SqlNode) n, f));
        return f.apply(this);
    }

    @Override
    public Object evaluate(EvaluationContext context, RowCursor row) throws Exception {
        // An aggregate already computed for this node during grouping is returned as it is, so the
        // aggregate is never recomputed per row.
        if (row instanceof QueryRow && ((QueryRow) row).aggregates != null
                && ((QueryRow) row).aggregates.containsKey(this)) {
            return ((QueryRow) row).aggregates.get(this);
        }
        int n = arguments.size();
        switch (name.toUpperCase()) {
            // Arguments are: operand (or null for a searched CASE), then WHEN/THEN pairs, then an
            // optional ELSE. For CASE(null, c1, 'a', 'b'), n is 4: c1 is tested at i=1, and
            // because n is even the ELSE 'b' is the fallback. A null operand or WHEN value never
            // matches.
            case "CASE": {
                Object operand = arg(0) == null ? null : arg(0).evaluate(context, row);
                for (int i = 1; i + 1 < n; i += 2) {
                    Object w = arg(i).evaluate(context, row);
                    if (arg(0) == null ? OperatorExpression.truth(w) == Boolean.TRUE
                            : operand != null && w != null && OperatorExpression.compare(operand, w) == 0) {
                        return arg(i + 1).evaluate(context, row);
                    }
                }
                return n % 2 == 0 ? arg(n - 1).evaluate(context, row) : null;
            }
            case "IIF":
            case "IF":
                // A condition that is false or null selects argument 2, the else branch.
                return arg(OperatorExpression.truth(arg(0).evaluate(context, row)) == Boolean.TRUE ? 1 : 2)
                        .evaluate(context, row);
            case "COALESCE":
            case "ISNULL":
            case "IFNULL":
            case "NVL":
                for (int i = 0; i < n; i++) {
                    Object v = arg(i).evaluate(context, row);
                    if (v != null) {
                        return v;
                    }
                }
                return null;
            case "NULLIF": {
                Object a = arg(0).evaluate(context, row), b = arg(1).evaluate(context, row);
                // Returns a unless both values are non-null and compare equal. NULLIF(5, 5) is
                // null, and NULLIF(5, null) is 5.
                return a != null && b != null && OperatorExpression.compare(a, b) == 0 ? null : a;
            }
            case "UPPER":
            case "LOWER": {
                Object v = arg(0).evaluate(context, row);
                return v == null ? null
                        : name.equalsIgnoreCase("UPPER") ? v.toString().toUpperCase() : v.toString().toLowerCase();
            }
            case "EXISTS":
                // True when the subquery yields at least one value.
                return !((SubqueryExpression) arg(0)).values(context).isEmpty();
            case "POWER": {
                // PowerFunction: POWER of the values, as the type of the first one
                java.util.List<Expression> values = new java.util.ArrayList<>();
                for (int i = 0; i < n; i++) {
                    // Wraps each evaluated value as a literal, so PowerFunction receives values
                    // that are already computed rather than expressions.
                    values.add(new LiteralExpression(arg(i).evaluate(context, row)));
                }
                return new PowerFunction(null, values).evaluate(context, row);
            }
            default:
        }
        if (isAggregate()) {
            // An aggregate that reaches this point was not precomputed for the row, so it is used
            // outside a grouping context.
            throw new SQLException("The aggregate " + name + " is not allowed here.", "42000");
        }
        Object[] values = new Object[n];
        for (int i = 0; i < n; i++) {
            // A null argument slot evaluates to null instead of throwing.
            values[i] = arg(i) == null ? null : arg(i).evaluate(context, row);
        }
        // The lookup here ignores distinct, unlike the one in isAggregate.
        return SqlFunctions.get(name).call(context, values);
    }

    @Override
    public String toString() {
        // Compares the exact upper-case name, while evaluate matches any case.
        if (name.equals("CASE")) {
            StringBuilder sb = new StringBuilder("CASE").append(arg(0) == null ? "" : " " + arg(0));
            for (int i = 1; i < arguments.size(); i += 2) {
                // A trailing unpaired argument prints as ELSE. For example, (x, 1, 'a', 'b')
                // prints CASE x WHEN 1 THEN a ELSE b END.
                sb.append(i + 1 < arguments.size() ? " WHEN " + arg(i) + " THEN " + arg(i + 1) : " ELSE " + arg(i));
            }
            return sb.append(" END").toString();
        }
        // For example, CAST(x, 'VARCHAR', 10) prints CAST(x AS VARCHAR(10)). A non-literal type
        // argument falls through to the plain call form.
        if (name.equals("CAST") && arguments.size() > 1 && arg(1) instanceof LiteralExpression) {
            return "CAST(" + arg(0) + " AS " + ((LiteralExpression) arg(1)).getValue()
                    + (arguments.size() > 2 ? "(" + arguments.get(2) + ")" : "") + ")";
        }
        StringBuilder sb = new StringBuilder(name).append('(').append(distinct ? "DISTINCT " : "");
        for (int i = 0; i < arguments.size(); i++) {
            sb.append(i > 0 ? ", " : "").append(arguments.get(i));
        }
        // Only COUNT with no arguments prints as COUNT(*). Any other argument-less call prints
        // empty parentheses.
        sb.append(name.equals("COUNT") && arguments.isEmpty() ? "*)" : ")");
        return escape ? "{" + sb + "}" : sb.toString();
    }
}
