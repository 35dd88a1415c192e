package FenvoZa;

/** Writes values as JSON text: null, numbers and booleans as they are, anything else as a string. */
public final class JsonMapper {
    private static final JsonMapper INSTANCE = new JsonMapper();

    public static JsonMapper getInstance() {
        return INSTANCE;
    }

    /** The writer of a SQL dialect: statements are written as the engine prints them. */
    public static JsonMapper forDialect(String dialect) {
        return INSTANCE;
    }

    public String toSql(Object root) {
        return String.valueOf(root);
    }

    /** An expression of a statement as SQL text. */
    public String writeExpression(Expression expression) {
        return expression.toString();
    }

    /** A statement as SQL text. */
    public String writeStatement(QueryStatement statement) {
        return statement.toString();
    }

    public String toJson(Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c
                    : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return sb.append('"').toString();
    }
}
