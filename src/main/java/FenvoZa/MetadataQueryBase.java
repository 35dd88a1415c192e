/*
 * Builds the statement trees for a metadata cache table (create, delete-all, select, update,
 * insert), all bound to one QuerySource, and reads typed values from result rows. initialize,
 * reached through init, must run first: it stores the source, sizes the column list and builds the
 * create-table and delete-all statements from them. Select and update filters are equality tests
 * joined by AND. checkExpiry rejects cached data older than maxAgeMillis, and filterRows picks the
 * parameters named by literal operands in a request's WHERE clause.
 */
package FenvoZa;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

abstract class MetadataQueryBase
{
	protected final String versionKey = Resources.getString("Version");
	protected final String editionKey = Resources.getString("Edition");
	protected QuerySource connection;
	protected SqlList<RecordSpec> columnList;
	protected UpdateStatement deleteAllStatement;
	protected RowStatement createTableStatement;
	/**
	 * Zero, the default, or any negative value turns off the expiry check in checkExpiry.
	 */
	protected long maxAgeMillis;
	protected SqlList<RecordSpec> columns;
	/**
	 * These hold the same two resource strings as versionKey and editionKey.
	 */
	protected final String version = versionKey, edition = editionKey;

	/**
	 * After this, columns and columnList refer to the same list object.
	 */
	protected void init(QuerySource a_source, int a_count) { initialize(a_source, a_count); columns = columnList; }
	protected RecordSpec createColumn(String a_alias, String a_type, String a_size)
	{
		// Arguments pass by position, so a_type is stored as tableName and a_size as schema.
		return newRecord(a_alias, a_type, a_size);
	}
	/**
	 * Gives an UpdateStatement carrying only the filters, built the same way as in buildUpdate.
	 */
	protected UpdateStatement buildDelete(String[] a_columns, Object[] a_vals) { return buildUpdate(a_columns, a_vals); }
	protected void checkCreateTime(Object a_time) throws HttpException { checkExpiry(a_time); }
	protected ParameterList bindParameters(StatementBase a_request, ParameterList a_rows)
	{
		return filterRows(a_request, a_rows);
	}


	protected MetadataQueryBase()
	{
		;
	}


	public void setMaxAge(long a_millis)
	{
		maxAgeMillis = a_millis;
	}

	public QuerySource getConnection()
	{
		return connection;
	}

	public PreparedQuery getCreateTableQuery()
	{
		// Each call wraps the statement built in initialize in a new node with an empty parameter
		// list, so it depends on initialize having run.
		return new PreparedQuery(
								new StatementNode(createTableStatement),
								new ParameterList());
	}

	public PreparedQuery getDeleteAllQuery()
	{
		return new PreparedQuery(
								new StatementNode(deleteAllStatement),
								new ParameterList());
	}

	protected SelectStatement buildSelect(String[] a_projection
									, String[] a_filter_columns
									, Object[] a_filter_vals
									, String[] a_sort_fields)
	{
		SelectStatement result = new SelectStatement(null);
		result.setSource(connection);

		// Projected columns keep the array's order; a_projection must not be null.
		SqlList projection = new SqlList(a_projection.length);
		for (int i = 0; i < a_projection.length; i++)
		{
			String column_alias = a_projection[i];
			ColumnExpression column_name = new ColumnExpression(column_alias);


			projection.add(column_name);
		}

		result.setColumns(projection);

		if (a_filter_columns != null && a_filter_columns.length > 0)
		{
			List filters = new ArrayList();
			for (int i = 0; i < a_filter_columns.length; i++)
			{
				// a_filter_vals must be at least as long as a_filter_columns. A String becomes a
				// string literal and a SqlExpression is compared as-is. Any other value, null
				// included, adds no filter, so columns {"name","kind"} with values {"t1", 5}
				// filter only on name = 't1'.
				Object value = a_filter_vals[i];

				if (value instanceof String)
				{
					ColumnExpression unbound_ = new ColumnExpression(a_filter_columns[i]);
					String param = (String)value;
					LiteralExpression value_ = new LiteralExpression(LiteralType.STRING, param);
					ComparisonExpression filter = new ComparisonExpression(unbound_, ComparisonOperator.EQUAL, value_);
					filters.add(filter);
				}
				else if (value instanceof SqlExpression)
				{
					ColumnExpression unbound_ = new ColumnExpression(a_filter_columns[i]);
					SqlExpression param = (SqlExpression)value;
					ComparisonExpression filter = new ComparisonExpression(unbound_, ComparisonOperator.EQUAL, param);
					filters.add(filter);
				}
			}

			result.setWhere(Expressions.combine(filters, LogicalOperator.And));
		}

		if (a_sort_fields != null && a_sort_fields.length > 0)
		{
			SqlList ordering = new SqlList();
			for (int i = 0; i < a_sort_fields.length; i++)
			{
				ColumnExpression column_name = new ColumnExpression(a_sort_fields[i]);

				// Every sort column is ascending, in array order.
				OrderByItem orderItem = new OrderByItem(column_name, SortOrder.Asc, false, false);
				ordering.add(orderItem);
			}
			result.setOrderBy(ordering);
		}

		return result;
	}

	protected UpdateStatement buildUpdate(String[] a_filter_columns
									, Object[] a_filter_vals)
	{
		UpdateStatement result = new UpdateStatement(null);
		result.setSource(connection);

		// Same filter rules as buildSelect; no SET columns are added, so with no filters the
		// statement has no WHERE clause at all.
		if (a_filter_columns != null && a_filter_columns.length > 0)
		{
			List filters = new ArrayList();
			for (int i = 0; i < a_filter_columns.length; i++)
			{
				Object o = a_filter_vals[i];

				if (o instanceof String)
				{
					ColumnExpression unbound_ = new ColumnExpression(a_filter_columns[i]);
					String param = (String)o;
					LiteralExpression value_ = new LiteralExpression(LiteralType.STRING, param);
					ComparisonExpression filter = new ComparisonExpression(unbound_, ComparisonOperator.EQUAL, value_);
					filters.add(filter);
				}
				else if (o instanceof SqlExpression)
				{
					ColumnExpression unbound_ = new ColumnExpression(a_filter_columns[i]);
					SqlExpression param = (SqlExpression)o;
					ComparisonExpression filter = new ComparisonExpression(unbound_, ComparisonOperator.EQUAL, param);
					filters.add(filter);
				}
			}

			result.setWhere(Expressions.combine(filters, LogicalOperator.And));
		}

		return result;
	}

	protected InsertStatement buildInsert(String[] a_filter_columns
									, Object[] a_filter_vals)
	{
		InsertStatement result = new InsertStatement(null);
		result.setSource(connection);

		SqlList vals = new SqlList(a_filter_columns.length);
		for (int i = 0; i < a_filter_columns.length; i++)
		{
			Object o = a_filter_vals[i];

			// Null becomes a NULL literal, a String a string literal and a LiteralExpression is
			// used directly; values of any other type are dropped, so the column list can be
			// shorter than the input.
			if (o == null)
			{
				vals.add(new ColumnExpression(a_filter_columns[i], new LiteralExpression(SqlValues.nullValue())));
			}
			else if (o instanceof String)
			{
				LiteralExpression value_ = new LiteralExpression(LiteralType.STRING, (String)o);
				vals.add(new ColumnExpression(a_filter_columns[i], value_));
			}
			else if (o instanceof LiteralExpression)
			{
				vals.add(new ColumnExpression(a_filter_columns[i], (LiteralExpression)o));
			}
		}

		result.setColumns(vals);

		return result;
	}

	protected RecordSpec newRecord(String a_alias
									, String a_table_name
									, String a_schema)
	{
		RecordSpec c = new RecordSpec();
		c.alias = a_alias;
		c.tableName = a_table_name;
		c.schema = a_schema;
		return c;
	}

	protected String readString(ResultRow a_rs, int a_index, String a_default)
				throws Exception
	{
		// A null column value gives a_default; a non-String value throws ClassCastException from
		// the cast.
		String s = (String)a_rs.getValue(a_index, Types.VARCHAR);
		return s == null ? a_default : s;
	}

	protected boolean readBoolean(ResultRow a_rs, int a_index, boolean a_default)
			throws Exception
	{
		Object value = a_rs.getValue(a_index, Types.BOOLEAN);
		// Null gives a_default, otherwise the value must be a Boolean.
		return value == null ? a_default : ((Boolean)value).booleanValue();
	}

	protected int readInt(ResultRow a_rs, int a_index, int a_default)
			throws Exception
	{
		Object x = a_rs.getValue(a_index, Types.INTEGER);
		return x == null ? a_default : ((Integer)x).intValue();
	}

	protected void checkExpiry(Object a_object)
			throws HttpException
	{
		if (maxAgeMillis <= 0)
		{
			return;
		}
		// Only DateTimeValue inputs are checked; anything else passes. Created at 1000 ms with a
		// 500 ms max age and now at 1600 ms, 1500 < 1600 so it throws.
		if (a_object instanceof DateTimeValue)
		{
			long now_ = DateTimeValue.now().toMillis();
			if (((DateTimeValue)a_object).toMillis()
					+ maxAgeMillis < now_)
			{
				throw SqlExceptions.
						fromMessage(new ErrorMessage(ErrorCategory.METADATA,
													"Cache is expired"));
			}
		}
	}

	protected ParameterList filterRows(StatementBase a_request
									, ParameterList a_rows)
	{
		// No request or no WHERE clause gives an empty list, not every row.
		if (a_request == null || a_request.getWhere() == null)
		{
			return new ParameterList(0);
		}
		ParameterList result = new ParameterList();
		collectMatches(a_request.getWhere(), a_rows, result);
		return result;
	}

	protected void collectMatches(SqlExpression a_predicate
											, ParameterList a_rows
											, ParameterList a_out)
	{
		// Both sides are searched whatever the logical operator, so AND and OR contribute alike.
		if (a_predicate instanceof LogicalExpression)
		{
			LogicalExpression logical = (LogicalExpression)a_predicate;
			collectMatches(logical.getLeft(), a_rows, a_out);
			collectMatches(logical.getRight(), a_rows, a_out);
		}
		else if (a_predicate instanceof ComparisonExpression)
		{
			ComparisonExpression comparison = (ComparisonExpression)a_predicate;
			if (comparison.getRightOperand() instanceof LiteralExpression)
			{
				String param = ((LiteralExpression)comparison.getRightOperand()).getText();


				// Null or empty text is left unchanged; a leading '@' is stripped, so "@id"
				// matches a row named "ID" case-insensitively.
				if (PlatformUtils.isNullOrEmpty(param))
				{
				}
				else if (param.charAt(0) == '@')
				{
					param = param.substring(1);
				}
				// Only the first matching row is added, then the method returns.
				for (int i = 0; i < a_rows.size(); i++)
				{
					if (PlatformUtils.equalsIgnoreCase(param, a_rows.get(i).getName()))
					{
						a_out.add(a_rows.get(i));
						return;
					}
				}
				return;
			}
			else if (comparison.getRightOperand() instanceof ExpressionListValue)
			{
				// Each literal item in a value list is matched separately, with break keeping one
				// row per item; non-literal items are skipped.
				ExpressionListValue list = (ExpressionListValue)comparison.getRightOperand();
				SqlExpression[] values = list.getItems();
				for (int i = 0; i < values.length; i++)
				{
					SqlExpression c = values[i];
					if (c instanceof LiteralExpression)
					{
						String param = ((LiteralExpression)c).getText();


						if (PlatformUtils.isNullOrEmpty(param))
						{
						}
						else if (param.charAt(0) == '@')
						{
							param = param.substring(1);
						}
						for (int j = 0; j < a_rows.size(); j++)
						{
							if (PlatformUtils.equalsIgnoreCase(param, a_rows.get(j).getName()))
							{
								a_out.add(a_rows.get(j));
								break;
							}
						}
					}
				}
			}
		}
	}

	protected final void initialize(QuerySource a_source, int a_data_count)
	{
		connection = a_source;
		columnList = new SqlList<RecordSpec>(a_data_count);
		// The two builders read connection and columnList, so they must be assigned before these
		// calls.
		createTableStatement = buildCreateTable();
		
		deleteAllStatement = buildDeleteAll();
	}

	private RowStatement buildCreateTable()
	{
		RowStatement query_ = new RowStatement(null);
		query_.setSource(connection);
		query_.setItems(columnList);
		return query_;
	}

	private UpdateStatement buildDeleteAll()
	{
		UpdateStatement query_ = new UpdateStatement(null);
		query_.setSource(connection);
		return query_;
	}
}
