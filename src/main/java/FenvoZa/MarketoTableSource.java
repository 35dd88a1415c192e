package FenvoZa;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

/**
 * The Marketo tables as the engine reads them: the columns of the table (ListColumns) and the rows the REST API gives
 * for the part of WHERE it can take (SelectOperation.read); the engine applies the whole WHERE, ORDER BY and LIMIT.
 * Values are typed by the column: numbers, booleans, timestamps (UTC wall time), dates, text.
 */
public class MarketoTableSource implements TableSource, ProviderContext {
    private final MarketoContext connection;

    public MarketoTableSource(MarketoContext connection) {
        this.connection = connection;
    }

    @Override
    public RowTable scan(TableReference table, SqlNode filter, List<OrderItem> order, int limit) throws Exception {
        // the required relations and the Leads pre-filter of RelationMetadataFilter, over this reader
        FilterSet filters = new FilterSet(filter);
        filters.order = order;
        // A plain reference is wrapped, keeping its name and alias, because openQuery takes a
        // TableRef.
        TableRef ref = table instanceof TableRef ? (TableRef) table : new TableRef(table.getName(), table.getAlias());
        return (RowTable) new RelationMetadataFilter(connection, this).openQuery(ref, filters, limit);
    }

    /** The rows that the API gives for the filter. */
    @Override
    public RowCursor openQuery(TableRef table, FilterSet filters, int limit) throws Exception {
        SqlNode filter = filters.filter;
        ObjectDescriptor def = ConfigReader.read(
                new OperationRequest(new OperationContext(connection, new PropertyBag(), null), null),
                table.getName(), true);
        ColumnCollection columns = SelectOperation.loadColumns(connection, def.getName());
        String[] names = new String[columns.columnCount()];
        int[] types = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = columns.getColumn(i).getName();
            types[i] = columns.getColumn(i).getDataType();
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        // A filter that needs no row is evaluated once, here. False or unknown both give an empty
        // table with its columns, and no API request is made.
        if (filter != null && filter.isStandalone()
                && OperatorExpression.truth(filter.evaluate(null, null)) != Boolean.TRUE) {
            return new RowTable(names, types, rows); // WHERE 1 = 0: the columns only, no request
        }
        for (String[] text : SelectOperation.read(connection, def, columns, filter, table)) {
            Object[] row = new Object[names.length];
            // text[i] belongs to columns[i]. Rows from read must keep the column order of
            // loadColumns.
            for (int i = 0; i < row.length; i++) row[i] = value(text[i], types[i]);
            rows.add(row);
        }
        return new RowTable(names, types, rows);
    }

    /** A value of the API as the column's type; text that is not of the type stays text. */
    static Object value(String v, int type) {
        // Parsed as (v == null) || (empty and not type 12): empty text becomes null for every type
        // except VARCHAR (12), which keeps "".
        if (v == null || v.isEmpty() && type != 12) return null;
        try {
            return typed(v, type);
        } catch (RuntimeException e) {
            return v;
        }
    }

    private static Object typed(String v, int type) {
        switch (type) {
            case 4: case 5: case -6: return Integer.valueOf(v);
            case -5: return Long.valueOf(v);
            case 3: case 6: case 8: return new BigDecimal(v);
            case 16: return Boolean.valueOf(v);
            // Only the first ten characters, the yyyy-MM-dd part, are read. Shorter text throws
            // and stays text.
            case 91: return java.sql.Date.valueOf(v.substring(0, 10));
            // Text ending in Z or an offset such as +02:00 is moved to UTC wall time, so
            // 10:00+02:00 becomes 08:00. Text without an offset goes through DateTimeValue as it
            // is.
            case 93: return Timestamp.valueOf(v.endsWith("Z") || v.matches(".*[+-]\\d\\d:?\\d\\d$")
                    ? OffsetDateTime.parse(v).withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime()
                    : DateTimeValue.parse(v).t);
            default: return v;
        }
    }
}
