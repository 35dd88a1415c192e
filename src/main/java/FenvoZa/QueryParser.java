package FenvoZa;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Parses one SQL statement (SELECT, INSERT, UPSERT, UPDATE, DELETE, GETDELETED, EXEC) into a SqlStatement.
 * Bad SQL raises an SQLException with SQLState 42000 that names the position.
 */
public class QueryParser implements SqlParser {
    /**
     * Words that name() and alias detection refuse as bare names; quoting one, as [ORDER], makes
     * it usable as a name.
     */
    private static final Set<String> RESERVED = new HashSet<>(Arrays.asList("SELECT", "FROM", "WHERE", "GROUP",
            "HAVING", "ORDER", "LIMIT", "OFFSET", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "CROSS", "ON",
            "UNION", "AND", "OR", "NOT", "AS", "SET", "VALUES", "BY", "IS", "IN", "LIKE", "BETWEEN", "CASE", "WHEN",
            "THEN", "ELSE", "END", "DISTINCT", "INTO", "NULL"));
    private final String sql;
    private final List<String[]> tokens = new ArrayList<>();
    private final List<Integer> positions = new ArrayList<>();
    private int pos;
    private final List<ParameterExpression> parameters = new ArrayList<>();

    private QueryParser(String sql) {
        this.sql = sql;
    }

    /** The statement of the SQL text. */
    public static SqlStatement parse(String sql) throws SQLException {
        // The whole text is tokenized before parsing, so an unterminated string or name fails even
        // if it comes after a bad statement.
        QueryParser p = new QueryParser(sql);
        p.lex();
        SqlStatement s = p.statement();
        // One trailing semicolon is allowed; any token after it is an error, so a single call
        // never parses two statements.
        p.accept(";");
        if (!p.peek("")) {
            throw p.error("Unexpected '" + p.text() + "'");
        }
        // Parameters are attached only after the whole statement is parsed, so their numbers
        // follow their order in the text, subqueries included.
        s.parameterList.addAll(p.parameters);
        return s;
    }

    // ---- tokens: [kind, text]; kinds W word, Q quoted name, S string, N number, O operator, P parameter, E end
    private void lex() throws SQLException {
        int i = 0, n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            // A -- comment runs to the end of the line; the newline is then skipped as whitespace.
            if (c == '-' && sql.startsWith("--", i)) {
                while (i < n && sql.charAt(i) != '\n') {
                    i++;
                }
                continue;
            }
            String kind, text;
            // An N prefix, as in N'abc', is accepted and dropped; the literal is an ordinary
            // string.
            if (c == '\'' || (c == 'N' || c == 'n') && i + 1 < n && sql.charAt(i + 1) == '\'') {
                i = c == '\'' ? i : i + 1;
                StringBuilder sb = new StringBuilder();
                while (true) {
                    int e = sql.indexOf('\'', i + 1);
                    if (e < 0) {
                        throw error("Unterminated string", start);
                    }
                    sb.append(sql, i + 1, e);
                    i = e + 1;
                    // A doubled quote is one quote: 'it''s' gives it's. i stays on the second
                    // quote, so the next search starts after it.
                    if (i < n && sql.charAt(i) == '\'') {
                        sb.append('\'');
                    } else {
                        break;
                    }
                }
                kind = "S";
                text = sb.toString();
            } else if (c == '[' || c == '"' || c == '`') {
                // [name] closes with ], "name" and `name` with the same character; the closing
                // character cannot occur inside the name.
                int e = sql.indexOf(c == '[' ? ']' : c, i + 1);
                if (e < 0) {
                    throw error("Unterminated name", start);
                }
                kind = "Q";
                text = sql.substring(i + 1, e);
                i = e + 1;
            } else if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1))) {
                while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
                    i++;
                }
                // An exponent may carry a sign, so 1.5E-3 is one token.
                if (i < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')) {
                    i += i + 1 < n && (sql.charAt(i + 1) == '-' || sql.charAt(i + 1) == '+') ? 2 : 1;
                    while (i < n && Character.isDigit(sql.charAt(i))) {
                        i++;
                    }
                }
                kind = "N";
                text = sql.substring(start, i);
            } else if (Character.isLetter(c) || c == '_' || c == '@' || c == '#') {
                i++;
                while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_'
                        || sql.charAt(i) == '$')) {
                    i++;
                }
                kind = c == '@' ? "P" : "W";
                text = sql.substring(c == '@' ? start + 1 : start, i);
            } else {
                // Only these two-character operators are one token; every other character is a
                // token of its own, and ? is a positional parameter.
                String two = i + 1 < n ? sql.substring(i, i + 2) : "";
                text = Arrays.asList("<=", ">=", "<>", "!=", "||").contains(two) ? two : String.valueOf(c);
                kind = "?".equals(text) ? "P" : "O";
                i += text.length();
            }
            tokens.add(new String[] {kind, text});
            positions.add(start);
        }
        // The end token takes the text's length as its position, so an error at the end points
        // past the last character.
        tokens.add(new String[] {"E", ""});
        positions.add(n);
    }

    private String kind() {
        return tokens.get(pos)[0];
    }

    private String text() {
        return tokens.get(pos)[1];
    }

    /** Whether the current token is the keyword or operator t ("" is the end). */
    private boolean peek(String t) {
        String[] k = tokens.get(pos);
        // Only words and operators match, ignoring case; a quoted name or a string such as 'AND'
        // never matches a keyword.
        return t.isEmpty() ? k[0].equals("E") : (k[0].equals("W") || k[0].equals("O")) && k[1].equalsIgnoreCase(t);
    }

    private boolean accept(String t) {
        if (peek(t)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String t) throws SQLException {
        if (!accept(t)) {
            throw error("Expected " + t + " but found '" + text() + "'");
        }
    }

    private SQLException error(String message) {
        // The position is clamped to the end token's.
        return error(message, positions.get(Math.min(pos, positions.size() - 1)));
    }

    private SQLException error(String message, int at) {
        // SQLState 42000 is the standard class for syntax errors.
        return new SQLException("Malformed SQL statement: " + message + " at position " + at + ": " + sql, "42000");
    }

    private String name() throws SQLException {
        // A quoted name may be a reserved word; a bare word may not.
        if (kind().equals("Q") || kind().equals("W") && !RESERVED.contains(text().toUpperCase())) {
            return tokens.get(pos++)[1];
        }
        throw error("Expected a name but found '" + text() + "'");
    }

    // ---- statements
    private SqlStatement statement() throws SQLException {
        if (peek("SELECT")) {
            return select();
        }
        // The verb is consumed before the switch; an unknown one is stepped back over so the error
        // points at it.
        String verb = text().toUpperCase();
        pos++;
        switch (verb) {
            case "INSERT":
            case "UPSERT":
                // INTO is optional: INSERT t and INSERT INTO t parse alike.
                accept("INTO");
                InsertStatement ins = verb.equals("INSERT") ? new InsertStatement(table(false))
                        : new UpsertStatement(table(false));
                if (accept("(")) {
                    do {
                        ins.getColumnNames().add(name());
                    } while (accept(","));
                    expect(")");
                }
                if (peek("SELECT")) {
                    ins.setSelect(select());
                    return ins;
                }
                expect("VALUES");
                do {
                    expect("(");
                    List<SqlNode> row = new ArrayList<>();
                    do {
                        row.add(expr());
                    } while (accept(","));
                    expect(")");
                    // Every row must have as many values as the column list, so VALUES without a
                    // column list is always refused.
                    if (row.size() != ins.getColumnNames().size()) {
                        throw error("The number of values differs from the number of columns");
                    }
                    ins.getRows().add(row);
                } while (accept(","));
                // Columns take their values from the first row only; any further rows are in
                // getRows alone.
                for (int i = 0; i < ins.getColumnNames().size(); i++) {
                    ColumnExpression c = new ColumnExpression(ins.getColumnNames().get(i));
                    c.setValueExpression(ins.getRows().get(0).get(i));
                    ins.getColumns().add(c);
                }
                return ins;
            case "UPDATE":
                UpdateStatement up = new UpdateStatement(table(false));
                expect("SET");
                do {
                    ColumnExpression c = new ColumnExpression(name());
                    expect("=");
                    c.setValueExpression(expr());
                    up.getColumns().add(c);
                } while (accept(","));
                return where(up);
            case "DELETE":
                // FROM is optional for DELETE and required for GETDELETED.
                accept("FROM");
                return where(new DeleteStatement(table(false)));
            case "GETDELETED":
                expect("FROM");
                return where(new GetDeletedStatement(table(false)));
            case "EXEC":
            case "EXECUTE":
                // Only the last part of a dotted procedure name is kept.
                ExecStatement ex = new ExecStatement(qualifiedName());
                while (!peek("") && !peek(";")) {
                    // A parameter is @name or a bare name, followed by = and a value; commas
                    // between them are optional and ? is refused.
                    String p = kind().equals("P") && !text().equals("?") ? tokens.get(pos++)[1] : name();
                    expect("=");
                    ex.getParameters().put(p, expr());
                    accept(",");
                }
                return ex;
            default:
                pos--;
                throw error("Unknown statement '" + verb + "'");
        }
    }

    private String qualifiedName() throws SQLException {
        // Each dotted part replaces the previous one: a.b.c gives c.
        String n = name();
        while (accept(".")) {
            n = name();
        }
        return n;
    }

    private SqlStatement where(SqlStatement s) throws SQLException {
        if (accept("WHERE")) {
            s.setCriteria(expr());
        }
        return s;
    }

    private TableReference table(boolean aliased) throws SQLException {
        // A subquery in FROM must have an alias; AS before it is optional.
        if (accept("(")) {
            SelectStatement sub = select();
            expect(")");
            accept("AS");
            return new TableReference(null, null, null, sub, name());
        }
        List<String> parts = new ArrayList<>();
        do {
            parts.add(name());
        } while (accept("."));
        int k = parts.size();
        String alias = null;
        // Only FROM and JOIN tables take an alias; without AS it must be a quoted name or an
        // unreserved word.
        if (aliased && (accept("AS") || kind().equals("Q")
                || kind().equals("W") && !RESERVED.contains(text().toUpperCase()))) {
            alias = name();
        }
        // The last three dotted parts fill the three name slots: b.c gives null, b, c; a.b.c.d
        // drops a.
        return new TableReference(k > 2 ? parts.get(k - 3) : null, k > 1 ? parts.get(k - 2) : null, parts.get(k - 1),
                null, alias);
    }

    private SelectStatement select() throws SQLException {
        expect("SELECT");
        SelectStatement s = new SelectStatement();
        s.setDistinct(accept("DISTINCT"));
        // ALL is the default and is ignored. TOP n sets the same limit as LIMIT n.
        accept("ALL");
        if (accept("TOP")) {
            s.setLimit(primary());
        }
        do {
            SqlNode item;
            if (accept("*")) {
                item = new WildcardField(null);
            } else {
                item = expr();
                // A select item's alias may also be a string literal; after AS any token is taken
                // as the alias.
                if (accept("AS") || kind().equals("Q") || kind().equals("S")
                        || kind().equals("W") && !RESERVED.contains(text().toUpperCase())) {
                    item.setAlias(tokens.get(pos++)[1]);
                }
            }
            s.getColumns().add(item);
        } while (accept(","));
        if (accept("FROM")) {
            s.setTable(table(true));
            while (true) {
                // A comma and CROSS both make a CROSS join; a bare JOIN is peeked, not consumed,
                // so it becomes INNER and expect below reads it.
                String type = accept(",") || accept("CROSS") ? "CROSS" : accept("INNER") ? "INNER"
                        : accept("LEFT") ? "LEFT" : accept("RIGHT") ? "RIGHT" : accept("FULL") ? "FULL"
                        : peek("JOIN") ? "INNER" : null;
                if (type == null) {
                    break;
                }
                accept("OUTER");
                // A comma join has no JOIN keyword, so the token just read tells whether to expect
                // one.
                if (!tokens.get(pos - 1)[1].equals(",")) {
                    expect("JOIN");
                }
                TableReference t = table(true);
                s.getJoins().add(new JoinClause(type, t, accept("ON") ? expr() : null));
            }
        }
        where(s);
        if (accept("GROUP")) {
            expect("BY");
            do {
                s.getGroupBy().add(expr());
            } while (accept(","));
        }
        if (accept("HAVING")) {
            s.setHaving(expr());
        }
        if (accept("ORDER")) {
            expect("BY");
            do {
                SqlNode e = expr();
                // Once ASC is read, DESC is not tried; without either the order is ascending.
                s.getOrderBy().add(new OrderItem(e, !accept("ASC") && accept("DESC")));
            } while (accept(","));
        }
        if (accept("LIMIT")) {
            s.setLimit(primary());
            // LIMIT a, b means offset a and limit b: LIMIT 10, 5 skips 10 rows and returns 5.
            if (accept(",")) {
                s.setOffset(s.getLimit());
                s.setLimit(primary());
            }
        }
        if (accept("OFFSET")) {
            s.setOffset(primary());
            // OFFSET n ROWS FETCH FIRST|NEXT m ROWS ONLY; the FIRST or NEXT word is skipped
            // without being checked.
            if (accept("ROWS") && accept("FETCH")) {
                pos++;
                s.setLimit(primary());
                accept("ROWS");
                expect("ONLY");
            }
        }
        return s;
    }

    // ---- expressions
    private SqlNode expr() throws SQLException {
        // Precedence from loosest: OR, AND, NOT, comparisons, + - ||, * / %, then primaries. Each
        // binary level is left-associative.
        SqlNode e = and();
        while (accept("OR")) {
            e = new LogicalExpression("OR", e, and());
        }
        return e;
    }

    private SqlNode and() throws SQLException {
        SqlNode e = not();
        while (accept("AND")) {
            e = new LogicalExpression("AND", e, not());
        }
        return e;
    }

    private SqlNode not() throws SQLException {
        if (accept("NOT")) {
            // NOT binds tighter than AND: NOT a AND b is (NOT a) AND b.
            return new LogicalExpression("NOT", not(), null);
        }
        if (accept("EXISTS")) {
            expect("(");
            SqlNode sub = new SubqueryExpression(select());
            expect(")");
            return new SqlCall("EXISTS", list(sub));
        }
        SqlNode left = additive();
        // The text operators come up to BIGGER_EQUAL in the enum's order; an operator moved past
        // it would no longer be parsed.
        for (ComparisonOperator op : ComparisonOperator.values()) {
            if (op.ordinal() <= ComparisonOperator.BIGGER_EQUAL.ordinal() && accept(op.getText())) {
                return cmp(left, op, additive());
            }
        }
        // != is another spelling of NOT_EQUAL; the lexer already read <= and >= as one token, so <
        // never matches half of them.
        if (accept("!=")) {
            return cmp(left, ComparisonOperator.NOT_EQUAL, additive());
        }
        if (accept("IS")) {
            boolean neg = accept("NOT");
            if (accept("DISTINCT")) {
                expect("FROM");
                return cmp(left, neg ? ComparisonOperator.NOT_DISTINCT_FROM : ComparisonOperator.DISTINCT_FROM,
                        additive());
            }
            expect("NULL");
            return cmp(left, neg ? ComparisonOperator.IS_NOT : ComparisonOperator.IS, new LiteralExpression(null));
        }
        // NOT after an operand must begin NOT LIKE, NOT BETWEEN or NOT IN.
        boolean neg = accept("NOT");
        if (accept("LIKE")) {
            return cmp(left, neg ? ComparisonOperator.NOT_LIKE : ComparisonOperator.LIKE, additive());
        }
        if (accept("BETWEEN")) {
            // The bounds are additive expressions, so the AND here is BETWEEN's and not a logical
            // AND.
            SqlNode lo = additive();
            expect("AND");
            return cmp(left, neg ? ComparisonOperator.NOT_BETWEEN : ComparisonOperator.BETWEEN,
                    new ListExpression(new ArrayList<>(List.of(lo, additive()))));
        }
        if (accept("IN")) {
            expect("(");
            SqlNode right;
            if (peek("SELECT")) {
                right = new SubqueryExpression(select());
            } else {
                List<SqlExpression> items = new ArrayList<>();
                do {
                    items.add(expr());
                } while (accept(","));
                // A list of values becomes an InList; a subquery stays a SubqueryExpression.
                right = new InList(items.toArray(new Expression[0]));
            }
            expect(")");
            return cmp(left, neg ? ComparisonOperator.NOT_IN : ComparisonOperator.IN, right);
        }
        if (neg) {
            throw error("Expected LIKE, IN or BETWEEN after NOT");
        }
        return left;
    }

    private SqlNode additive() throws SQLException {
        SqlNode e = multiplicative();
        // || shares the precedence of + and -: a - b - c is (a - b) - c.
        while (peek("+") || peek("-") || peek("||")) {
            String op = tokens.get(pos++)[1];
            e = new ArithmeticExpression(e, op, multiplicative());
        }
        return e;
    }

    private SqlNode multiplicative() throws SQLException {
        SqlNode e = primary();
        while (peek("*") || peek("/") || peek("%")) {
            String op = tokens.get(pos++)[1];
            e = new ArithmeticExpression(e, op, primary());
        }
        return e;
    }

    private static SqlNode cmp(SqlNode left, ComparisonOperator op, SqlNode right) {
        return new Comparison(left, op, null, right, null);
    }

    private static NodeList<SqlExpression> list(SqlNode... nodes) {
        NodeList<SqlExpression> l = new NodeList<>();
        l.addAll(Arrays.asList(nodes));
        return l;
    }

    private SqlNode primary() throws SQLException {
        // The token's kind and text are taken before the sign test, so a signed operand is not
        // read through them.
        String k = kind(), t = text();
        if (accept("-")) {
            // -x is NegateExpression's (ArithmeticExpression without a left side); a number is negated here once
            SqlNode e = primary(), negated = new ArithmeticExpression(null, "-", e);
            try {
                return e instanceof LiteralExpression && ((LiteralExpression) e).getValue() instanceof Number
                        ? new LiteralExpression(negated.evaluate(null, null)) : negated;
            } catch (Exception x) {
                throw error(x.getMessage());
            }
        }
        if (accept("+")) {
            return primary();
        }
        pos++;
        switch (k) {
            case "S":
                return new LiteralExpression(t);
            case "N":
                return new LiteralExpression(number(t));
            case "P":
                // Parameters are numbered from 1 in order of appearance: a = ? AND b = @x gives 1
                // with no name and 2 named x.
                parameters.add(new ParameterExpression(parameters.size() + 1, t.equals("?") ? null : t));
                return parameters.get(parameters.size() - 1);
            case "E":
                // The end token is stepped back over so the error reports the end position.
                pos--;
                throw error("Unexpected end of statement");
            default:
        }
        if (t.equals("(")) {
            SqlNode e = peek("SELECT") ? new SubqueryExpression(select()) : expr();
            expect(")");
            return e;
        }
        // JDBC escapes: {fn f(...)} renames the call to fn F, and {d '...'}, {t '...'} and {ts
        // '...'} are date and time literals.
        if (t.equals("{")) {
            String esc = text().toLowerCase();
            pos++;
            SqlNode e;
            if (esc.equals("fn")) {
                e = primary();
                if (e instanceof SqlCall) {
                    SqlCall c = (SqlCall) e;
                    e = new FunctionExpr("fn " + c.getName(), c.getArguments()).setDistinct(c.isDistinct())
                            .setEscape(true);
                }
            } else if (kind().equals("S") && (esc.equals("d") || esc.equals("ts") || esc.equals("t"))) {
                e = dateLiteral(esc, text());
                pos++;
            } else {
                throw error("Unknown escape {" + esc);
            }
            expect("}");
            return e;
        }
        // Any operator other than ( and { cannot start an operand.
        if (k.equals("O")) {
            pos--;
            throw error("Unexpected '" + t + "'");
        }
        String u = t.toUpperCase();
        if (k.equals("W")) {
            if (u.equals("NULL") || u.equals("TRUE") || u.equals("FALSE")) {
                return new LiteralExpression(u.equals("NULL") ? null : Boolean.valueOf(u));
            }
            // DATE, TIME and TIMESTAMP are literal prefixes only before a string; otherwise they
            // are read as names.
            if ((u.equals("DATE") || u.equals("TIMESTAMP") || u.equals("TIME")) && kind().equals("S")) {
                return dateLiteral(u.equals("DATE") ? "d" : u.equals("TIME") ? "t" : "ts", tokens.get(pos++)[1]);
            }
            if (u.equals("CASE")) {
                // The first argument is the CASE operand, or null for a searched CASE; WHEN and
                // THEN values follow in pairs, then ELSE if given, so an even argument count means
                // ELSE is present.
                NodeList<SqlExpression> args = list(peek("WHEN") ? null : expr());
                while (accept("WHEN")) {
                    args.add(expr());
                    expect("THEN");
                    args.add(expr());
                }
                if (accept("ELSE")) {
                    args.add(expr());
                }
                expect("END");
                return new SqlCall("CASE", args);
            }
            if (RESERVED.contains(u)) {
                pos--;
                throw error("Unexpected '" + t + "'");
            }
        }
        if (accept("(")) {
            NodeList<SqlExpression> args = new NodeList<>();
            boolean distinct = accept("DISTINCT");
            // CAST(x AS type) keeps the type name in upper case as a literal, followed by any
            // parenthesized precision arguments.
            if (u.equals("CAST") || u.equals("CONVERT")) {
                SqlNode v = expr();
                if (!u.equals("CAST") || !accept("AS")) {
                    throw error("Expected AS");
                }
                args.add(v);
                args.add(new LiteralExpression(name().toUpperCase()));
                if (accept("(")) {
                    do {
                        args.add(primary());
                    } while (accept(","));
                    expect(")");
                }
            } else if (!accept("*") && !peek(")")) {
                do {
                    args.add(expr());
                } while (accept(","));
            }
            expect(")");
            // A bare function name is upper-cased; a quoted one keeps its case.
            SqlCall call = new FunctionExpr(k.equals("W") ? u : t, args).setDistinct(distinct);
            // NTILE must be followed by OVER with ORDER BY and nothing else.
            if (u.equals("NTILE")) {
                // NTILE(n) OVER (ORDER BY x [ASC|DESC], ...)
                expect("OVER");
                expect("(");
                expect("ORDER");
                expect("BY");
                List<OrderItem> order = new ArrayList<>();
                do {
                    SqlNode e = expr();
                    order.add(new OrderItem(e, !accept("ASC") && accept("DESC")));
                } while (accept(","));
                expect(")");
                call.setWindow(new WindowSpec(List.of(), order, false));
            }
            return call;
        }
        if (accept(".")) {
            // Only two parts are read here: t.c is a column of t, t.* all columns of t.
            return accept("*") ? new WildcardField(t) : new ColumnExpr(t, name());
        }
        return new ColumnExpr((String) null, t);
    }

    private static Number number(String t) {
        BigDecimal d = new BigDecimal(t);
        if (t.indexOf('.') >= 0 || t.indexOf('e') >= 0 || t.indexOf('E') >= 0) {
            return d;
        }
        // Integers take the smallest fitting type by bit length, excluding the sign: 2147483647
        // (31 bits) is an Integer, 2147483648 (32 bits) a Long, and 2^63 a BigDecimal. The minus
        // sign is applied afterward, so -2147483648 is a Long.
        int bits = d.toBigInteger().bitLength();
        return bits < 32 ? (Number) d.intValue() : bits < 64 ? (Number) d.longValue() : d;
    }

    private SqlNode dateLiteral(String kind, String text) throws SQLException {
        try {
            // The ISO separator T becomes a space; a timestamp of 10 characters, date only, gets a
            // midnight time.
            String s = text.trim().replace('T', ' ');
            return new LiteralExpression(kind.equals("d") ? java.sql.Date.valueOf(s)
                    : kind.equals("t") ? java.sql.Time.valueOf(s)
                    : java.sql.Timestamp.valueOf(s.length() == 10 ? s + " 00:00:00" : s));
        } catch (IllegalArgumentException e) {
            // A malformed literal raises a syntax error rather than an IllegalArgumentException.
            throw error("Bad date literal '" + text + "'");
        }
    }
}
