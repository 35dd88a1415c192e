/*
 * Builds the rows of one system table and runs the statement on them. A caller sets the statement
 * and the other fields, then calls prepare() so the statement's pushed-down conditions land in
 * filters, then calls execute(). execute asks the subclass's addRows for rows as name-to-value
 * maps and lays them out in the order of columns. For a SELECT, it hands them as one in-memory
 * table to QueryRunner and retypes the result columns by their JDBC type. Subclasses read the kept
 * conditions through filter(column) to narrow what they list.
 */
package FenvoZa;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * A system table (INFORMATION_SCHEMA): its rows, narrowed by the column = value conditions that InformationSchemaFilter
 * keeps, and the statement run on them by the engine (QueryRunner).
 */
public abstract class SystemTableQuery {
    protected final ColumnDef[] columns;
    protected SqlStatement statement;
    protected String schema, tableName, source;
    protected Logger2 logger;
    /**
     * Keyed without regard to case, so a condition on table_name is found by filter("TABLE_NAME").
     */
    protected Map<String, Object> filters = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

    /** The catalog the rows are read from (the tables of the connection's schema). */
    protected SchemaCatalog catalog;

    protected SystemTableQuery(ColumnDef[] columns) {
        this.columns = columns;
    }

    protected SystemTableQuery(SchemaCatalog catalog, ColumnDef[] columns) {
        this(columns);
        this.catalog = catalog;
    }

    public void setStatement(SqlStatement statement) {
        this.statement = statement;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setLogger(Logger2 logger) {
        this.logger = logger;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** Takes the pushed-down conditions of the statement. */
    public void prepare() throws Exception {
        if (statement instanceof SelectStatement) {
            // Only a SELECT yields conditions; otherwise filters stays empty and filter() gives
            // null for every column. putAll lets a second prepare() overwrite same-named keys.
            filters.putAll(new InformationSchemaFilter().analyze((SelectStatement) statement));
        }
    }

    /** A kept condition's value (null: none). */
    protected String filter(String column) {
        Object v = filters.get(column);
        // toString hands a non-text value, such as a number, to callers as text.
        return v == null ? null : v.toString();
    }

    /** The rows, each a map of column name to value. */
    protected abstract void addRows(List<Map<String, Object>> rows) throws Exception;

    protected static Map<String, Object> row(Object... nameValues) {
        Map<String, Object> m = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
        // Reads the arguments as name, value pairs; an odd trailing name is dropped, so row("A",
        // 1, "B") gives {A=1}.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            m.put((String) nameValues[i], nameValues[i + 1]);
        }
        return m;
    }

    public ResultData execute() throws Exception {
        List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
        addRows(maps);
        String[] names = new String[columns.length];
        int[] types = new int[columns.length];
        List<Object[]> rows = new ArrayList<Object[]>();
        for (int i = 0; i < columns.length; i++) {
            names[i] = columns[i].getName();
            types[i] = columns[i].getDataType();
        }
        for (Map<String, Object> m : maps) {
            Object[] r = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                // A column missing from the map gets null, and map keys that match no column are
                // dropped; the lookup ignores case.
                r[i] = m.get(names[i]);
            }
            rows.add(r);
        }
        // A non-SELECT statement gets every row under the declared columns, with no filtering.
        if (!(statement instanceof SelectStatement)) {
            return new ResultData(columns, rows);
        }
        RowTable all = new RowTable(names, types, rows);
        // The source ignores its table, filter, order and limit and returns all rows, so
        // QueryRunner applies the whole WHERE, ORDER BY and limit itself.
        RowTable t = new QueryRunner((table, filter, order, limit) -> all, new Properties())
                .select((SelectStatement) statement);
        FieldDef[] out = new FieldDef[t.getColumnNames().length];
        for (int i = 0; i < out.length; i++) {
            int type = t.getColumnTypes()[i];
            // INTEGER maps to "integer", BIGINT to "long", BOOLEAN to "boolean" and TIMESTAMP to
            // "datetime"; any other type, VARCHAR or DOUBLE for example, becomes "string".
            out[i] = new ColumnInfo(t.getColumnNames()[i], type == Types.INTEGER ? "integer"
                    : type == Types.BIGINT ? "long" : type == Types.BOOLEAN ? "boolean"
                    : type == Types.TIMESTAMP ? "datetime" : "string", -1, false, true, 2, null);
        }
        return new ResultData(out, t.toList());
    }
}
