package FenvoZa;

import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rows of the DatabaseMetaData calls (getCatalogs, getSchemas, getTables, getColumns, getPrimaryKeys, getIndexInfo,
 * getProcedures, getProcedureColumns), in JDBC's column layout, over the metadata lists: CatalogList,
 * CatalogSchemaList, TableMetadataList (ListTables and ListViews), ItemSorter (ListColumns, through MetadataCache) and
 * the procedures with their inputs (ProcedureCatalog). Patterns take % and _; a null pattern or name matches all.
 */
public class MetadataRows {
    static final String C = MetadataCache.CATALOG, S = MetadataCache.SCHEMA;
    /** Whether a statement names a system table (TableMatcher) in FROM or a JOIN (ConditionalFilter). */
    public static boolean isSystemQuery(SqlStatement s) throws Exception {
        // A statement counts as a system query only when the filtered view reports a match.
        return ((FilteredNode) new ConditionalFilter(s).createFilteredView(s)).matched();
    }

    /** Runs a SELECT on a system table (SystemQueryExecutor); an unserved one ends in an SQLException naming it. */
    public static ResultData systemQuery(MarketoContext c, SqlStatement s) throws java.sql.SQLException {
        try {
            SchemaCatalog catalog = new SchemaCatalog(c);
            SystemQueryExecutor x = new SystemQueryExecutor(c, new UserCatalog(c.getProperty("OAuthClientID")), catalog,
                    new java.util.Hashtable<String, CustomTableQuery>(), "SystemQuery", null);
            x.setExecutor(catalog);
            return x.fetchResults(x.createStatement(new ParsedQuery(s)), null, 0);
        } catch (Exception e) {
            // Every failure, including a parse or lookup failure, leaves as an SQLException.
            throw DriverError.FACTORY.translate(DriverError.of(e));
        }
    }

    /** Columns by name; a leading # makes an INTEGER column, ! a BOOLEAN one, else VARCHAR. */
    static ResultData result(String layout, List<Object[]> rows) {
        // Names are not trimmed, so the layout must have no spaces. "#KEY_SEQ" gives the integer
        // column KEY_SEQ.
        String[] n = layout.split(",");
        FieldDef[] f = new FieldDef[n.length];
        for (int i = 0; i < n.length; i++) {
            boolean num = n[i].startsWith("#"), bool = n[i].startsWith("!");
            f[i] = new ColumnInfo(n[i].substring(num || bool ? 1 : 0), num ? "integer" : bool ? "boolean" : "string",
                    -1, false, true, 2, null);
        }
        return new ResultData(f, rows);
    }

    public static ResultData catalogs(MarketoContext c) throws Exception {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (CatalogInfo i : new CatalogList(new CatalogInfo[] { new CatalogInfo(C) }).getAllItems())
            rows.add(new Object[] { i.getName() });
        return result("TABLE_CAT", rows);
    }

    public static ResultData schemas(MarketoContext c, String catalog, String schemaPattern) throws Exception {
        List<Object[]> rows = new ArrayList<Object[]>();
        CatalogSchemaList l = new CatalogSchemaList(new CatalogSchema[] { new CatalogSchema(C, S) });
        // There is exactly one catalog and schema. A catalog that is not equal to it, or a schema
        // pattern that does not match it, gives no rows.
        l.filter(NamedObjectList.EQUALS, catalog, "CatalogName")
                .filter(NamedObjectList.LIKE, schemaPattern, "SchemaName").sort();
        for (CatalogSchema s : l.toArray())
            rows.add(new Object[] { s.getSchemaName(), s.getCatalogName() });
        return result("TABLE_SCHEM,TABLE_CATALOG", rows);
    }

    /** The tables and views (ListTables, ListViews) that match, sorted; types null: all. */
    public static TableMetadataList tableList(MarketoContext c, String catalog, String schemaPattern,
            String tablePattern, String[] types) throws Exception {
        TableMetadataList l = new TableMetadataList();
        // Tables and views are collected into one list before filtering, so sorting spans both.
        for (String op : new String[] { "ListTables", "ListViews" })
            for (PropertyBag r : MarketoOperations.exec(c, op, null).getRows())
                l.add(ObjectDescriptor.of(C, S, r.get("TableName"), r.get("TableType"), r.get("Description"),
                        null, false, null));
        l.filter(NamedObjectList.NOT_HIDDEN, null, null).filter(NamedObjectList.EQUALS, catalog, "CatalogName")
                .filter(NamedObjectList.LIKE, schemaPattern, "SchemaName")
                .filter(NamedObjectList.LIKE, tablePattern, "TableName").sort();
        TableMetadataList out = new TableMetadataList();
        for (ObjectDescriptor t : l.getTables())
            if (types == null || Arrays.stream(types).anyMatch(x -> x.equalsIgnoreCase(t.getTableType())))
                out.add(t);
        return out;
    }

    public static ResultData tables(MarketoContext c, String catalog, String schemaPattern, String tablePattern,
            String[] types) throws Exception {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (ObjectDescriptor t : tableList(c, catalog, schemaPattern, tablePattern, types).getTables())
            rows.add(new Object[] { t.getCatalogName(), t.getSchemaName(), t.getTableName(), t.getTableType(),
                    t.getProperty("Description"), null, null, null, null, null });
        return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,TYPE_NAME,"
                + "SELF_REFERENCING_COL_NAME,REF_GENERATION", rows);
    }

    /** The columns of a table that match, in ordinal order (ItemSorter). */
    public static ColumnDef[] columnList(MarketoContext c, String table, String columnPattern) throws Exception {
        ItemSorter l = new ItemSorter() {
            @Override
            protected String keyOf(SortableItem item) {
                return item.getSortKey();
            }

            @Override
            public int compareItems(SortableItem a, SortableItem b) {
                // Columns are ordered by ordinal, not by name, so getColumns keeps the table's
                // column order.
                return Integer.compare(((ColumnDef) a).ordinal, ((ColumnDef) b).ordinal);
            }
        };
        for (FieldDef f : MetadataCache.columns(c, table))
            l.add(f);
        l.filter(NamedObjectList.LIKE, columnPattern, null).sort();
        return Arrays.copyOf(l.getItems(), l.getCount(), ColumnDef[].class);
    }

    public static ResultData columns(MarketoContext c, String catalog, String schemaPattern, String tablePattern,
            String columnPattern) throws Exception {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (ObjectDescriptor t : tableList(c, catalog, schemaPattern, tablePattern, null).getTables())
            for (ColumnDef f : columnList(c, t.getTableName(), columnPattern))
                rows.add(new Object[] { C, S, f.table, f.name, f.dataType,
                        PlatformUtils.coalesce(f.getProperty("DataTypeName"), f.getTypeName()), f.size, null, f.scale,
                        10, f.nullable ? 1 : 0, f.description, null, null, null, f.size, f.ordinal,
                        f.nullable ? "YES" : "NO", null, null, null, null, f.autoIncrement ? "YES" : "NO",
                        f.dbGenerated ? "YES" : "NO" });
        return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,#DATA_TYPE,TYPE_NAME,#COLUMN_SIZE,#BUFFER_LENGTH,"
                + "#DECIMAL_DIGITS,#NUM_PREC_RADIX,#NULLABLE,REMARKS,COLUMN_DEF,#SQL_DATA_TYPE,#SQL_DATETIME_SUB,"
                + "#CHAR_OCTET_LENGTH,#ORDINAL_POSITION,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,"
                + "#SOURCE_DATA_TYPE,IS_AUTOINCREMENT,IS_GENERATEDCOLUMN", rows);
    }

    public static ResultData primaryKeys(MarketoContext c, String catalog, String schema, String table)
            throws Exception {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (IndexInfo i : indexList(c, catalog, schema, table))
            if (i.primary)
                rows.add(new Object[] { C, S, i.table, i.columnName, i.ordinal, i.indexName });
        return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,#KEY_SEQ,PK_NAME", rows);
    }

    public static ResultData indexes(MarketoContext c, String catalog, String schema, String table, boolean unique)
            throws Exception {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (IndexInfo i : indexList(c, catalog, schema, table))
            if (i.unique || !unique)
                rows.add(new Object[] { C, S, i.table, !i.unique, null, i.indexName, i.type, i.ordinal, i.columnName,
                        i.sortOrder, null, null, null });
        return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,!NON_UNIQUE,INDEX_QUALIFIER,INDEX_NAME,#TYPE,#ORDINAL_POSITION,"
                + "COLUMN_NAME,ASC_OR_DESC,#CARDINALITY,#PAGES,FILTER_CONDITION", rows);
    }

    static List<IndexInfo> indexList(MarketoContext c, String catalog, String schema, String table) throws Exception {
        List<IndexInfo> out = new ArrayList<IndexInfo>();
        for (ObjectDescriptor t : tableList(c, catalog, schema, table, null).getTables())
            out.addAll(Arrays.asList(MetadataCache.indexes(c, t.getTableName())));
        return out;
    }

    /** The procedures that match, sorted by name; each item is "Name:Param,Param". */
    static NamedObjectList procedureList(String catalog, String schemaPattern, String procedurePattern) {
        NamedObjectList l = new NamedObjectList(ProcedureCatalog.all().toArray()) {
            @Override
            protected String getKey(Object item) {
                // Every item must contain ':'. The key is the name before it, so "Name:A,B" sorts
                // and matches as "Name".
                return item.toString().substring(0, item.toString().indexOf(':'));
            }
        };
        // Procedures are listed only when the catalog and schema filters match the single catalog
        // and schema; otherwise the list is empty.
        if (!new CatalogSchemaList(new CatalogSchema[] { new CatalogSchema(C, S) })
                .filter(NamedObjectList.EQUALS, catalog, "CatalogName")
                .filter(NamedObjectList.LIKE, schemaPattern, "SchemaName").items.isEmpty())
            return l.filter(NamedObjectList.LIKE, procedurePattern, null).sort();
        return new NamedObjectList(new Object[0]);
    }

    public static ResultData procedures(MarketoContext c, String catalog, String schemaPattern, String procedurePattern)
            throws Exception {
        List<Object[]> rows = new ArrayList<Object[]>();
        NamedObjectList l = procedureList(catalog, schemaPattern, procedurePattern);
        for (Object p : l.items)
            rows.add(new Object[] { C, S, l.getKey(p), null, null, null, null, 2, l.getKey(p) });
        return result("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,RESERVED1,RESERVED2,RESERVED3,REMARKS,"
                + "#PROCEDURE_TYPE,SPECIFIC_NAME", rows);
    }

    public static ResultData procedureColumns(MarketoContext c, String catalog, String schemaPattern,
            String procedurePattern, String columnPattern) throws Exception {
        List<Object[]> rows = new ArrayList<Object[]>();
        NamedObjectList l = procedureList(catalog, schemaPattern, procedurePattern);
        for (Object p : l.items) {
            String name = l.getKey(p);
            // Indexed by direction, so only directions 0 to 2 fit. Inputs and result columns are
            // numbered separately: two inputs and one result give positions 1, 2 and 1.
            int[] ordinal = new int[3]; // among the inputs (1) or the result columns (2)
            for (ColumnInfo col : ProcedureCatalog.fill(new ParameterList(), name, false)) {
                // The first type metric is used as both precision and length.
                int type = col.getDataType(), size = TypeUtils.getTypeMetrics(null, type, null, null, null, false)[0];
                int position = ++ordinal[col.getDirection()];
                // A one-item list lets the LIKE rule, under which null matches all, test a single
                // column name.
                NamedObjectList match = new NamedObjectList(new Object[] { col.getName() });
                if (match.filter(NamedObjectList.LIKE, columnPattern, null).size() > 0)
                    rows.add(new Object[] { C, S, name, col.getName(), col.getDirection() == 1 ? 1 : 3, type,
                            JDBCType.valueOf(type).getName(), size, size, null, 10, 1, null, null, null, null,
                            type == 12 ? size : null, position, "YES", name });
            }
        }
        return result("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,COLUMN_NAME,#COLUMN_TYPE,#DATA_TYPE,TYPE_NAME,"
                + "#PRECISION,#LENGTH,#SCALE,#RADIX,#NULLABLE,REMARKS,COLUMN_DEF,#SQL_DATA_TYPE,#SQL_DATETIME_SUB,"
                + "#CHAR_OCTET_LENGTH,#ORDINAL_POSITION,IS_NULLABLE,SPECIFIC_NAME", rows);
    }
}
