/*
 * Finds the FieldDef behind a source column by following its table reference. System tables and
 * table functions give null, subqueries and views are searched through their select lists, and
 * base tables have their columns fetched from the server context. Fetched fields go into a map
 * with lowercase keys so later lookups skip the server, and a visited set keeps each table from
 * being fetched twice. When a name matches fields from different tables, or twice in one table,
 * the result is null rather than a guess.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * Resolves and caches field metadata for source columns.
 */
public class FieldMetadataCache
{
    private final Hashtable<String, FieldDef> cache = new Hashtable<String, FieldDef>();

    private final HashSet<String> visited = new HashSet<String>();

    private final ServerContext marketoClient;

    private final StatusLogger logger;

    public FieldMetadataCache(ServerContext client, StatusLogger logger)
    {
        this.marketoClient = client;
        this.logger = logger;
    }

    private String keyOf(String columnName, TableRef ref)
    {
        StringBuilder result = new StringBuilder(ref.getTableName()).append(".").append(columnName);
        String schema = ref.getSchemaName();
        if (TextUtil.isEmpty(schema))
            return result.toString().toLowerCase();
        result.append("@").append(schema);
        String catalog = ref.getCatalogName();
        if (TextUtil.isEmpty(catalog))
            return result.toString().toLowerCase();
        result.append("@").append(catalog);
        return result.toString().toLowerCase();
    }

    /**
     * Builds the same shape as the column key so fetched fields can be matched to it; the
     * emptiness checks use the schema and catalog passed in, while the appended text comes from
     * the field itself.
     */
    private String keyOf(FieldDef field, String catalog, String schema)
    {
        StringBuilder result = new StringBuilder(field.getTableName()).append(".").append(field.getName());
        if (TextUtil.isEmpty(schema))
            return result.toString().toLowerCase();
        result.append("@").append(field.getSchemaName());
        if (TextUtil.isEmpty(catalog))
            return result.toString().toLowerCase();
        result.append("@").append(field.getCatalogName());
        return result.toString().toLowerCase();
    }

    /**
     * Table-only key for the visited set; all three parts are joined even when they are empty or
     * null.
     */
    private static String keyOf(TableRef ref)
    {
        return (ref.getTableName() + "@" + ref.getSchemaName() + "@" + ref.getCatalogName()).toLowerCase();
    }

    public FieldDef lookup(SourceColumn source) throws Exception
    {
        TableRef reference = source.getTableRef();
        if (reference == null)
            return null;
        return resolveField(source.getColumnName(), reference);
    }

    private FieldDef resolveField(String columnName, TableRef ref) throws Exception
    {
        if (ref.isSystemTable() || ref.isTableFunction())
            return null;
        if (ref.isSubquery())
            return searchFields(columnName, ref.getSubquery());
        else if (ref.isView())
            return searchFields(columnName, ViewResolver.getViewQuery(ref));
        else
            return fetchFields(columnName, ref);
    }

    private FieldDef searchFields(String columnName, QueryStatement query) throws Exception
    {
        if (query == null)
            return null;

        // A wildcard is only noted here, because a column or alias with the same name in the list
        // is looked for first.
        boolean hasWildcard = false;
        for (Selectable selectable : query.getSelectList())
        {
            if (selectable instanceof WildcardField)
            {
                hasWildcard = true;
                continue;
            }

            // The alias wins over the name, so for a AS b the column b matches, and the search
            // goes on with a in the query's tables.
            String matchValue = selectable.hasAlias() ? selectable.getAlias() : selectable.getName();
            if (!TextUtil.areEqual(matchValue, columnName))
                continue;

            if (selectable instanceof ColumnRef)
                return findMatch(selectable.getName(), listTables(query));

            // A matching expression that is not a plain column has no source field.
            return null;
        }

        if (!hasWildcard)
            return null;
        return findMatch(columnName, listTables(query));
    }

    private static List<TableRef> listTables(QueryStatement query) throws Exception
    {
        List<TableRef> result = new ArrayList<TableRef>();
        for (TableRef table : QueryTables.listTables(query))
            result.add(table);
        return result;
    }

    /**
     * Tables that throw while resolving are skipped. Matches are accepted only if they all agree
     * on table, schema and catalog; otherwise the result is null.
     */
    private FieldDef findMatch(String columnName, List<TableRef> candidates)
    {
        FieldDef result = null;
        for (TableRef candidate : candidates)
        {
            FieldDef field;
            try
            {
                field = resolveField(columnName, candidate);
            }
            catch (Exception e)
            {
                continue;
            }

            if (field == null)
                continue;
            if (result == null)
                result = field;
            else if (!sameField(result, field))
                return null;
        }
        return result;
    }

    private static boolean sameField(FieldDef first, FieldDef second)
    {
        return TextUtil.areEqual(first.getTableName(), second.getTableName())
                && TextUtil.areEqual(first.getSchemaName(), second.getSchemaName())
                && TextUtil.areEqual(first.getCatalogName(), second.getCatalogName());
    }

    private FieldDef fetchFields(String columnName, TableRef ref) throws Exception
    {
        String key = keyOf(columnName, ref);
        if (cache.containsKey(key))
            return cache.get(key);

        // Fetch the fields of each table only once.
        String tableKey = keyOf(ref);
        // A visited table with no cached entry for this key does not hold the column, so null is
        // returned without another fetch.
        if (visited.contains(tableKey))
            return null;
        logger.log(LogMessage.FETCHING_FIELDS.format(ref.getTableName() + LogMessage.FETCHING_SUFFIX.getText()),
                LogCategory.INFO);

        FieldDef[] fields = marketoClient.getColumns(ref.getCatalogName(), ref.getSchemaName(),
                ref.getTableName());
        // The table is marked visited only after getColumns returns, so a fetch that throws can be
        // tried again on a later lookup.
        visited.add(tableKey);

        FieldDef result = null;
        boolean matched = false;
        for (FieldDef field : fields)
        {
            String fieldKey = keyOf(field, ref.getCatalogName(), ref.getSchemaName());
            // Every field of the table is cached, not just the one asked for, so lookups of its
            // other columns need no fetch.
            cache.put(fieldKey, field);
            if (!TextUtil.areEqual(fieldKey, key))
                continue;
            // a second match makes the column ambiguous; the table's other fields are cached still
            result = matched ? null : field;
            matched = true;
        }
        return result;
    }
}
