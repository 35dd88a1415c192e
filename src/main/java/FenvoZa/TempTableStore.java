package FenvoZa;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The temp tables of a connection ("Leads#TEMP"): column names and rows of text, kept until dropped. A write leaves its
 * per-row results here (setResults) for the handler to hand to the session.
 */
public class TempTableStore {
    /**
     * Case-insensitive maps make "leads#temp" and "Leads#TEMP" the same table.
     */
    private final Map<String, String[]> columns = new TreeMap<String, String[]>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, List<String[]>> rows = new TreeMap<String, List<String[]>>(String.CASE_INSENSITIVE_ORDER);
    private List<ResultRecord> results = new ArrayList<ResultRecord>();
    /**
     * This set is synchronized on its own because stage adds to it outside the store lock. It
     * holds the statements whose select was redirected to a temp table.
     */
    private final java.util.Set<SqlStatement> staged =
            java.util.Collections.synchronizedSet(new java.util.HashSet<SqlStatement>());

    public synchronized void createTable(TableName name, FieldDef[] fields) {
        String[] names = new String[fields.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = fields[i].getName();
        }
        createTable(name, names);
    }

    public synchronized void createTable(TableName name, String[] names) {
        // An existing table of the same name is replaced, and its rows are lost.
        columns.put(name.getName(), names);
        rows.put(name.getName(), new ArrayList<String[]>());
    }

    /** Adds one row: the values in the table's column order. */
    public synchronized void insertRows(TableName name, Vector values) throws HttpException {
        // Values are kept as text and null stays null. The count is not checked against the
        // columns.
        String[] row = new String[values.size()];
        for (int i = 0; i < row.length; i++) {
            row[i] = values.get(i) == null ? null : String.valueOf(values.get(i));
        }
        table(name).add(row);
    }

    public synchronized TableReader openReader(TableName name) throws HttpException {
        // The reader gets a snapshot of the row list, so later inserts do not show. The row arrays
        // themselves are shared. An unknown table throws.
        return new TableReader(columns.get(name.getName()), new ArrayList<String[]>(table(name)));
    }

    public synchronized void dropTable(TableName name) {
        columns.remove(name.getName());
        rows.remove(name.getName());
    }

    private List<String[]> table(TableName name) throws HttpException {
        List<String[]> t = rows.get(name.getName());
        if (t == null) {
            throw Messages.formatError("The temp table {0} does not exist.", name.getName());
        }
        return t;
    }

    /** Drops the temp table that stage made for the statement, which then has no select. */
    public synchronized void dropStaged(SqlStatement statement) {
        // Only statements staged by this store are affected; a second call finds nothing and does
        // nothing.
        if (staged.remove(statement)) {
            // The table must be dropped before the select is cleared, because its name is read
            // from that select.
            dropTable(selectOf(statement).getTable());
            setSelect(statement, null);
        }
    }

    private static SelectStatement selectOf(SqlStatement statement) {
        // Only INSERT, UPDATE and DELETE reach here; any other statement fails the DeleteStatement
        // cast.
        return statement instanceof InsertStatement ? ((InsertStatement) statement).getSelect()
                : statement instanceof UpdateStatement ? ((UpdateStatement) statement).getSelect()
                : ((DeleteStatement) statement).getSelect();
    }

    private static void setSelect(SqlStatement statement, SelectStatement select) {
        if (statement instanceof InsertStatement) {
            ((InsertStatement) statement).setSelect(select);
        } else if (statement instanceof UpdateStatement) {
            ((UpdateStatement) statement).setSelect(select);
        } else {
            ((DeleteStatement) statement).setSelect(select);
        }
    }

    public synchronized void setResults(List<ResultRecord> results) {
        this.results = results;
    }

    /** The results left by the last write; the store keeps none after. */
    public synchronized List<ResultRecord> takeResults() {
        List<ResultRecord> r = results;
        // A new list means the same results are never handed out twice.
        results = new ArrayList<ResultRecord>();
        return r;
    }

    /**
     * INSERT INTO T#TEMP (...) VALUES ... adds its rows to the temp table (true: nothing more to run). An INSERT of
     * several rows into a table has them loaded into a new temp table and becomes INSERT ... SELECT * FROM it.
     */
    public static boolean stage(DriverConnection connection, SqlStatement statement) throws HttpException {
        // An UPDATE or DELETE may be given a temp-table select here, but it still returns false
        // below.
        if (statement instanceof UpdateStatement || statement instanceof DeleteStatement) {
            stageMatches(connection, statement);
        }
        // INSERT ... SELECT already has its row source.
        if (!(statement instanceof InsertStatement) || ((InsertStatement) statement).getSelect() != null) {
            return false;
        }
        InsertStatement insert = (InsertStatement) statement;
        TempTableStore store = connection.getTempStore();
        boolean temp = insert.getTableName().toUpperCase().endsWith("#TEMP");
        // A single-row INSERT into a real table runs unchanged.
        if (!temp && insert.getRows().size() < 2) {
            return false;
        }
        TableName name = temp ? TableName.parse(insert.getTableName())
                : TableName.parse(insert.getTableName() + PlatformUtils.uniqueSuffix() + "#TEMP");
        // Holding the store lock makes the existence check, the create and the inserts one step
        // for other threads.
        synchronized (store) {
            // An existing temp table keeps its columns, so repeated INSERTs into T#TEMP append
            // rows.
            if (!store.columns.containsKey(name.getName())) {
                store.createTable(name, insert.getColumnNames().toArray(new String[0]));
            }
            for (List<SqlNode> row : insert.getRows()) {
                Vector<Object> values = new Vector<Object>();
                for (SqlNode value : row) {
                    try {
                        // Values are evaluated without a row. A failure is wrapped and stops
                        // staging, and the rows already inserted stay.
                        values.add(value.evaluate(null, null));
                    } catch (Exception e) {
                        throw ExceptionUtils.wrap(e);
                    }
                }
                store.insertRows(name, values);
            }
        }
        if (!temp) {
            // The statement is recorded as staged before its select is replaced, so dropStaged can
            // find and drop the table afterward.
            store.staged.add(insert);
            // Brackets keep the name, with its '#', as one identifier.
            insert.setSelect((SelectStatement) ParsedQuery.parse("SELECT * FROM [" + name.getName() + "]")
                    .getStatement());
        }
        // true only for a #TEMP target, where all rows are now in. A staged INSERT must still run
        // with its new select.
        return temp;
    }

    /**
     * An UPDATE or DELETE whose WHERE is not one value of the key (of a table with one) or of a dedupe column: the key
     * columns of the rows that the WHERE selects (then the values an UPDATE sets) are loaded into a new temp table;
     * each row is written by its key.
     */
    private static void stageMatches(DriverConnection connection, SqlStatement statement) throws HttpException {
        SqlNode where = statement.getCriteria();
        // Statements with no WHERE are skipped, and so are those that already have a select.
        if (where == null || selectOf(statement) != null) {
            return;
        }
        ObjectDescriptor table = ConfigReader.describeObject(connection, statement.getTableName(), false);
        if (FieldMetadata.isRestAssetApi(table) || FieldMetadata.isUserServiceApi(table)) {
            return;
        }
        FieldList fields = ConfigReader.getFields(connection, statement.getTableName());
        SelectStatement matches = new SelectStatement(statement.getTable());
        matches.setCriteria(where);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < fields.size(); i++) {
            // Key columns come first, in field order, both in the select and in the temp table's
            // column names.
            if (fields.get(i).isKey()) {
                names.add(fields.get(i).getName());
                matches.getColumns().add(new ColumnExpression(fields.get(i).getName()));
            }
        }
        SqlNode left = where instanceof OperatorExpression ? ((OperatorExpression) where).getLeftOperand() : null;
        boolean equal = left != null && ((OperatorExpression) where).getOperator() == ComparisonOperator.EQUAL;
        FieldDef one = equal && left instanceof ColumnExpression ? fields.find(((ColumnExpression) left).getName())
                : null;
        // Runs unchanged when the table has no key, or when the WHERE is a plain equality on the
        // only key column or on a dedupe column. For example, Id = 5 on a table keyed by Id runs
        // as is, but a WHERE on another column is staged.
        if (names.isEmpty() || one != null && (one.isKey() && names.size() == 1 || FieldMetadata.isDedupeField(one))) {
            return;
        }
        // The matching rows are read now, before the write.
        List<PropertyBag> rows = MarketoOperations.execute((MarketoContext) connection, matches).getRows();
        // SET columns follow the keys, so the temp table's columns are keys first, then SET
        // columns.
        for (ColumnItem c : statement.getColumns()) {
            names.add(c.getColumnName());
        }
        TempTableStore store = connection.getTempStore();
        TableName name = TableName.parse(statement.getTableName() + PlatformUtils.uniqueSuffix() + "#TEMP");
        synchronized (store) {
            store.createTable(name, names.toArray(new String[0]));
            for (PropertyBag row : rows) {
                Vector<Object> values = new Vector<Object>();
                // Values are added in the same order as names: key values from the select, then
                // the SET values.
                for (SqlNode key : matches.getSelectList()) {
                    values.add(row.get(((ColumnExpression) key).getColumnName()));
                }
                for (ColumnItem c : statement.getColumns()) {
                    try {
                        // SET values are evaluated without a row, so every matched row gets the
                        // same values.
                        values.add(c.getValueExpression().evaluate(null, null));
                    } catch (Exception e) {
                        throw ExceptionUtils.wrap(e);
                    }
                }
                store.insertRows(name, values);
            }
            store.staged.add(statement);
        }
        // When nothing matched, the temp table is empty and the statement writes no rows.
        setSelect(statement, (SelectStatement) ParsedQuery.parse("SELECT * FROM [" + name.getName() + "]")
                .getStatement());
    }
}
