package FenvoZa;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The columns and indexes of a table: from the service (ListColumns), or, with CacheMetadata=true, from the cache
 * tables of ColumnsMetaData and IndexInfoTable in the cache database (CacheDriver, CacheConnection; default an H2 file
 * under CacheLocation). Rows older than CacheTolerance seconds are expired: deleted and loaded again.
 */
public class MetadataCache {
    public static final String CATALOG = "CData", SCHEMA = "Marketo";

    public static FieldDef[] columns(MarketoContext c, String table) throws Exception {
        // Without CacheMetadata=true, columns always come from ListColumns and no cache database
        // is opened.
        if (!PlatformUtils.toBoolean(c.getProperty("CacheMetadata"), false)) {
            return load(c, table);
        }
        try (Connection db = open(c)) {
            ColumnsMetaData md = prepare(c, db, new ColumnsMetaData(new MetadataConnection("sys_cache_columns")));
            try {
                FieldDef[] f = md.readColumnRows((RowReader) run(db, md.getSelectQuery(CATALOG, SCHEMA, table), null));
                // An empty read means the table is not cached yet, so it falls through to
                // ListColumns.
                if (f.length > 0) {
                    return f;
                }
            } catch (HttpException expired) {
                run(db, md.getDeleteQuery(CATALOG, SCHEMA, table), null);
            }
            FieldDef[] f = load(c, table);
            for (FieldDef d : f) {
                ColumnDef x = (ColumnDef) d;
                // The values are bound by position to the @pN parameters of the insert. The last
                // value is the write time that the age check works from.
                run(db, new PreparedQuery(md.getInsertQuery(), null), new Object[] { x.ordinal, x.catalog,
                        x.schema, x.table, x.name, x.size, x.precision, x.scale, x.dataType, x.binaryDataType,
                        x.dbGenerated, x.ownedByDb, x.hidden, x.nullable, x.readOnly, x.key, x.autoIncrement,
                        x.description, x.reference, new ExtraInfoSerializer().serialize(x.extra),
                        new java.sql.Timestamp(System.currentTimeMillis()) });
            }
            return f;
        }
    }

    /** The indexes of a table: its key columns make its primary key index. */
    public static IndexInfo[] indexes(MarketoContext c, String table) throws Exception {
        List<IndexInfo> out = new ArrayList<IndexInfo>();
        boolean cache = PlatformUtils.toBoolean(c.getProperty("CacheMetadata"), false);
        // With caching off the resource is null. try-with-resources skips close for a null
        // resource, so no connection is opened or closed.
        try (Connection db = cache ? open(c) : null) {
            IndexInfoTable md = cache ? prepare(c, db, new IndexInfoTable(new MetadataConnection("sys_cache_indexes")))
                    : null;
            if (cache) {
                try {
                    IndexInfo[] x = md.readIndexRows((ResultReader) run(db,
                            md.getSelectQuery(CATALOG, SCHEMA, table), null));
                    if (x.length > 0) {
                        return x;
                    }
                } catch (HttpException expired) {
                    run(db, md.getDeleteQuery(CATALOG, SCHEMA, table), null);
                }
            }
            // This call may itself read or fill the column cache. Only key columns make index
            // rows.
            for (FieldDef d : columns(c, table)) {
                if (d.isKey()) {
                    // Key columns are numbered 1, 2, … in column order, all under one index named
                    // "PK_" + table. Two keys give ordinals 1 and 2.
                    out.add(new IndexInfo(CATALOG, SCHEMA, table, "PK_" + table, d.getName(), true, true, 3, "A",
                            out.size() + 1, new Properties()));
                    if (cache) {
                        IndexInfo x = out.get(out.size() - 1);
                        run(db, new PreparedQuery(md.getInsertQuery(), null), new Object[] { x.ordinal, x.ordinal,
                                CATALOG, SCHEMA, table, x.columnName, x.indexName, x.sortOrder, x.unique, x.primary,
                                x.type, "", new java.sql.Timestamp(System.currentTimeMillis()) });
                    }
                }
            }
        }
        return out.toArray(new IndexInfo[0]);
    }

    /** The columns that ListColumns gives for a table. */
    static FieldDef[] load(MarketoContext c, String table) throws Exception {
        List<FieldDef> out = new ArrayList<FieldDef>();
        for (PropertyBag r : MarketoOperations.exec(c, "ListColumns", Map.of("TableName", table)).getRows()) {
            Properties extra = new Properties();
            for (String k : new String[] { "DataTypeName", "InternalName", "IsStandardColumn", "ColumnCapabilities" }) {
                extra.setProperty(k, String.valueOf(r.get(k)));
            }
            // Length is used as both size and precision. A missing value gives 0.
            int length = PlatformUtils.toInt(r.get("Length"), 0);
            boolean key = PlatformUtils.toBoolean(r.get("IsKey"), false);
            // Key columns are marked not nullable; every other column is nullable.
            out.add(new ColumnDef(out.size() + 1, CATALOG, SCHEMA, table, r.get("ColumnName"),
                    ColumnInfo.sqlType(r.get("DataTypeName")), 0, length, length, 0, false, true, false, !key,
                    PlatformUtils.toBoolean(r.get("IsReadOnly"), false), key, false,
                    r.get("Description"), null, extra));
        }
        return out.toArray(new FieldDef[0]);
    }

    static Connection open(MarketoContext c) throws Exception {
        String driver = c.getProperty("CacheDriver"), url = c.getProperty("CacheConnection");
        // Loading the class registers the JDBC driver. The default is H2.
        Class.forName(PlatformUtils.isNullOrEmpty(driver) ? "org.h2.Driver" : driver);
        if (PlatformUtils.isNullOrEmpty(url)) {
            // %APPDATA% becomes user.home and backslashes become slashes. The database file is
            // "metadata" under that folder.
            url = "jdbc:h2:file:" + c.getProperty("CacheLocation").replace("%APPDATA%", System.getProperty("user.home"))
                    .replace('\\', '/')
                    + "/metadata";
        }
        return DriverManager.getConnection(url);
    }

    private static <T extends MetadataQueryBase> T prepare(MarketoContext c, Connection db, T md) throws Exception {
        // CacheTolerance is in seconds, default 600, and becomes 600000 ms. Both cache tables use
        // the same tolerance.
        md.setMaxAge(PlatformUtils.toInt(c.getProperty("CacheTolerance"), 600) * 1000L);
        run(db, md.getCreateTableQuery(), null);
        return md;
    }

    /** Runs a statement built in code; "@pN" parameters take values[N], the others the query's named parameters. */
    static Object run(Connection db, PreparedQuery q, Object[] values) throws Exception {
        SqlWriter w = new SqlWriter();
        PreparedStatement ps = db.prepareStatement(w.toSql(q.getStatement()));
        // Parameters arrive in the order they appear in the SQL. A name that no value or query
        // parameter supplies is bound as null.
        for (int i = 0; i < w.parameters.size(); i++) {
            String name = w.parameters.get(i);
            Object v = null;
            if (values != null && name.matches("p\\d+")) {
                v = values[Integer.parseInt(name.substring(1))];
            }
            // This loop runs after the values lookup, so a query parameter of the same name wins
            // over values[N].
            for (ColumnInfo p : q.getParameters() == null ? new ParameterList() : q.getParameters()) {
                if (p.getName().equalsIgnoreCase(name)) {
                    v = ((QueryParameter) p).getValue();
                }
            }
            ps.setObject(i + 1, v);
        }
        // A statement without a result set returns its update count as an Integer; otherwise a row
        // reader is returned.
        if (!ps.execute()) {
            return ps.getUpdateCount();
        }
        ResultSet rs = ps.getResultSet();
        return new RowReader() {
            public boolean next() throws Exception {
                return rs.next();
            }

            public Object getValue(int column, int sqlType) throws Exception {
                // Reader columns are 0-based and JDBC columns are 1-based.
                Object o = rs.getObject(column + 1);
                // Dates are wrapped as DateTimeValue. Numbers become int only when the caller asks
                // for INTEGER (4).
                return o instanceof Date ? new DateTimeValue((Date) o)
                        : o instanceof Number && sqlType == 4 ? ((Number) o).intValue() : o;
            }
        };
    }
}
