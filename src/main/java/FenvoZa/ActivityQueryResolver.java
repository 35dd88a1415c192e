/*
 * Builds a field query for a table whose query selects exactly one field, computing it once and
 * returning the stored result on later calls. When the incoming query cannot find that field,
 * resolve runs a copy of the statement to get its field definitions and wraps them in a
 * MetadataQuery before building.
 */
package FenvoZa;

/**
 * Builds the query for a single selected field and caches it after the first call.
 * 
 */
public final class ActivityQueryResolver extends FieldQueryProvider {

	public ActivityQueryResolver(TableMetadata tableMeta) {
		super(tableMeta);
	}

	@Override
	public FieldQuery resolve(InternalQuery internalQuery) throws Exception {
		if (cachedQuery != null) {
			return cachedQuery;
		}

		QueryTableInfo tableInfo = table.getTableInfo();
		QueryStatement statement = tableInfo.getQuery();
		java.util.List<SqlNode> fields = statement.getSelectList();
		// A null result is not stored, so later calls repeat this check.
		if (fields.size() != 1) {
			return null;
		}

		Selectable field = (Selectable) fields.get(0);

		// Fetch the field metadata when the query does not know the field.
		if (internalQuery.findField(field) == null) {
			ConnectorContext context = (ConnectorContext) internalQuery.getContext();
			FieldDef[] rs = runQuery(statement, context);

			internalQuery = new MetadataQuery(context, statement, rs);
		}

		cachedQuery = new FieldQueryBuilder().forField(field).build(internalQuery);
		return cachedQuery;
	}

	private static FieldDef[] runQuery(QueryStatement internalQuery, ConnectorContext context) throws Exception {
		QueryStatement clone = (QueryStatement) internalQuery.clone();
		// The always-false filter lets the copy return column definitions while matching no rows,
		// and the original statement keeps its own filter.
		clone.setFilter(Comparison.ALWAYS_FALSE);
		QueryResult rs = null;
		try {
			rs = context.getQueryExecutor().execute(
					new QueryRequest(context, new QuerySpec(
									new ParsedQuery(clone), 1)), null, 2);

			return rs.getFields();
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}
}
