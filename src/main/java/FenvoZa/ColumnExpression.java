package FenvoZa;

/** A column reference [table.]name ("*" for all columns); in INSERT/UPDATE it also holds the value it is set to. */
public class ColumnExpression extends SqlNode implements Identifier {
    private final String table;
    private final String name;
    private SqlExpression value;

    public ColumnExpression(String name) {
        this(null, name);
    }

    /** A column set to a value (INSERT built in code). */
    public ColumnExpression(String name, LiteralExpression value) {
        this(null, name);
        setValueExpression(value);
    }

    public ColumnExpression(String table, String name) {
        this.table = table;
        this.name = name;
    }

    public String getTableName() {
        return table;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getColumnName() {
        return name;
    }

    @Override
    public SqlExpression getValueExpression() {
        return value;
    }

    public void setValueExpression(SqlExpression value) {
        this.value = value;
    }

    @Override
    public Object evaluate(EvaluationContext context, RowCursor row) throws Exception {
        return ((QueryRow) row).get(table, name);
    }

    @Override
    public String toString() {
        return (table == null ? "" : "[" + table + "].") + ("*".equals(name) ? name : "[" + name + "]");
    }
}
