package FenvoZa;

import java.util.List;

/**
 * The ColumnMapping of a temp table read for a statement (INSERT ... SELECT, a staged UPDATE or DELETE) or loaded with
 * the given columns.
 */
public class BatchMetadata extends ColumnMapping {
    /** The statement's columns (all the temp table's when it names none), each to the column its SELECT names there. */
    public BatchMetadata(TableReader reader, DriverQuery query, FieldList columns, DriverConnection connection) {
        Object[] temp = reader.getColumns();
        SqlStatement st = query.getStatement();
        List<String> named = st instanceof InsertStatement ? ((InsertStatement) st).getColumnNames() : null;
        SelectStatement select = st instanceof InsertStatement ? ((InsertStatement) st).getSelect() : null;
        String[] names = new String[named == null || named.isEmpty() ? temp.length : named.size()];
        int[] indexes = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = named == null || named.isEmpty() ? (String) temp[i] : named.get(i);
            SqlNode item = select == null || i >= select.getSelectList().size() ? null : select.getSelectList().get(i);
            int at = item instanceof ColumnExpression ? PlatformUtils.indexOf(java.util.Arrays.copyOf(temp, temp.length,
                    String[].class), ((ColumnExpression) item).getName()) : -1;
            indexes[i] = at < 0 ? i : at;
        }
        map(names, indexes, columns);
        if (!(st instanceof InsertStatement)) { // UPDATE, DELETE: the key columns, then the values an UPDATE sets
            int[] keys = new int[names.length - st.getColumns().size()];
            for (int i = 0; i < keys.length; i++) {
                keys[i] = i;
            }
            setKeyMapping(keys);
        }
    }

    /** The given columns, in the temp table's order. */
    public BatchMetadata(TableReader reader, NodeList columns, NodeList values, TableName table, FieldList fields,
            DriverConnection connection) {
        String[] names = new String[columns.size()];
        int[] indexes = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((ColumnExpression) columns.get(i)).getName();
            indexes[i] = i;
        }
        map(names, indexes, fields);
    }
}
