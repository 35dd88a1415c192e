/*
 * Static helpers for a connector that talks to the Marketo REST service. They read list and CSV
 * settings, run nested operations, decide on bulk use and thread counts, and send one-row probe
 * queries against the Activities table to find paging tokens, the earliest lead and activity
 * dates. Settings are read from SharedState through ConfigReader. getDatacenterDomain locks that
 * shared state while it reads, fetches and stores the domain.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MarketoHelpers
{
	/**
	 * Reads the indexed values under prefix in order, from 0 to getCount(prefix) minus one; a
	 * prefix with no entries gives an empty list.
	 */
	public static List<String> readList(PropertyBag properties,
			String prefix) throws HttpException
	{
		List result = new ArrayList();
		for (int i = 0; i < properties.getCount(prefix); i++)
		{
			result.add(properties.getAt(prefix, i));
		}
		return result;
	}

	public static List<String> splitCsv(String input) throws HttpException
	{
		// Null or empty input gives an empty list without parsing.
		if (Settings.isNullOrEmpty(input))
		{
			return new ArrayList();
		}

		ListCollector collector = new ListCollector();
		CsvParser reader = new CsvParser(
				collector, ",", CsvSettings.QuoteMode.TRUE);

		try
		{
			reader.parse(input);

			// A trailing newline is fed when the input lacks one, so the last line is ended like
			// the others.
			if (input.charAt(input.length() - 1) != '\n')
			{
				reader.parse("\n");
			}
		}
		catch (Exception ex)
		{
			// Any parser failure is rethrown through ExceptionUtils.wrap.
			throw ExceptionUtils.wrap(ex);
		}

		return collector.items;
	}

	/**
	 * Runs ActivityOperation with the context's current arguments, overlaid by the given ones,
	 * with operationName set to name.
	 */
	public static void runOperation(String name, OperationContext context,
			PropertyBag arguments, OperationCallback callback) throws HttpException
	{
		PropertyBag oldArguments = context.getArguments();
		PropertyBag newArguments = context.newProperties();
		// Both sets of arguments are copied into a fresh bag, the current ones first and the
		// passed ones second, so the context's own bag is left as it was.
		Settings.copyProperties(oldArguments, newArguments, false);
		if (arguments != null)
		{
			Settings.copyProperties(arguments, newArguments, false);
		}
		newArguments.set("operationName", name);

		PropertyBag newOptions = context.newProperties();
		newOptions.setEnabled(true);

		context.run(new ActivityOperation(), newArguments, callback, newOptions);
	}

	/**
	 * Returns a new set of the map's keys, so later changes to the map do not change it.
	 */
	public static <T, V> HashSet<T> copyKeys(Map<T, V> m)
	{
		Set<T> keys = m.keySet();
		HashSet<T> copy = new HashSet<T>();
		for (T value : keys)
		{
			copy.add(value);
		}

		return copy;
	}

	/**
	 * Each of these empty checks treats null the same as a collection with no elements.
	 */
	public static <T> boolean isEmptyList(List<T> list)
	{
		return list == null || list.size() == 0;
	}

	public static <T> boolean isEmptySet(HashSet<T> set)
	{
		return set == null || set.size() == 0;
	}

	public static <T, V> boolean isEmptyMap(Map<T, V> map)
	{
		return map == null || map.size() == 0;
	}

	public static boolean isEmptyArray(Object[] list)
	{
		return list == null || list.length == 0;
	}

	/**
	 * A null array gives an empty set; with shouldLower, each value passes through
	 * Settings.toLower before it is added.
	 */
	public static HashSet<String> toSet(String[] array,
			boolean shouldLower)
	{
		HashSet<String> set = new HashSet<String>();
		if (array != null)
		{
			for (String value : array)
			{
				set.add(shouldLower ? Settings.toLower(value)
						: value);
			}
		}

		return set;
	}

	public static Object getSetting(SharedState settings,
			String key)
	{
		return getSetting(settings, key, null);
	}

	/**
	 * Returns defaultValue when settings is null, the key has no value, or reading it throws
	 * HttpException. The stored value is cast to T without a check, so a value of another type
	 * fails only where the caller uses it, as booleanValue would in shouldUseBulk.
	 */
	public static <T> T getSetting(SharedState settings, String key,
			T defaultValue)
	{
		if (settings == null)
		{
			return defaultValue;
		}

		try
		{
			Object result = ConfigReader.getValue(settings, key);
			if (result != null)
			{
				return (T) result;
			} else
			{
				return defaultValue;
			}
		}
		catch (HttpException e)
		{
			return defaultValue;
		}
	}

	public static RestUrl getRestClient(ConnectorContext
			context) throws HttpException
	{
		return new RestUrl(context
				.getProperty("url"));
	}

	/**
	 * True when the property, or defaultValue when Settings.valueOrDefault falls back, equals auto
	 * in any letter case.
	 */
	public static boolean isAutoValue(
			ConnectorContext context, String key, String defaultValue)
	{
		String value = Settings.valueOrDefault(context.getProperty(key),
				defaultValue);
		return Settings.equalsIgnoreCase(value, "auto");
	}

	public static boolean useBulkApi(ConnectorConfig config)
			throws HttpException
	{
		String value = config.getProperty("UseBulkAPI");
		return Settings.parseBoolean(value, false);
	}

	/**
	 * ForceBulkAPI overrides everything, even a probe query or UseBulkAPI being off. Otherwise
	 * probe queries never use bulk, and other queries use it only when UseBulkAPI is true and
	 * BulkApiSupport supports the schema. Example: UseBulkAPI true, a supported schema, a probe
	 * query and no force gives false.
	 */
	public static boolean shouldUseBulk(ConnectorConfig config,
			QueryHandle query, SharedState settings, TableSchema schema)
					throws HttpException
	{
		boolean canBulk = useBulkApi(config) && BulkApiSupport.supports(schema);

		boolean forceBulk = getSetting(settings, "ForceBulkAPI", Boolean.valueOf(false)).booleanValue();
		if (forceBulk)
			return true;

		if (query != null && isProbeQuery(query))
			return false;

		return canBulk;
	}

	/**
	 * A positive actualThreads wins, then a positive MaxThreads property, else 5. Example:
	 * actualThreads 0 with MaxThreads unset, read as -1, gives 5.
	 */
	public static int resolveThreads(ConnectorContext context,
			int actualThreads)
	{
		if (actualThreads > 0)
			return actualThreads;

		int configuredThreads = context.getIntProperty("MaxThreads", -1);

		if (configuredThreads > 0)
			return configuredThreads;

		return 5;
	}

	/**
	 * Reads a test override in Unix milliseconds, with -1 as the fallback from Settings.parseLong,
	 * and passes it to DateTimeValue.fromUnixMillis.
	 */
	public static DateTimeValue currentTime(ConnectorContext context)
			throws HttpException
	{
		long currentTimestamp = Settings.parseLong(
				ConfigReader.getSetting(context, "__marketo_test_datetimenow_unix_millis"),
				-1L);
		return DateTimeValue.fromUnixMillis(currentTimestamp, true);
	}

	/** The activities paging token for a start time (getNextPageToken). */
	public static String formatDate(DateTimeValue since, ConnectorContext context) throws HttpException
	{
		return getNextPageToken(since, context);
	}

	/**
	 * Formats since as the sinceDatetime parameter of a GET to
	 * rest/v1/activities/pagingtoken.json, collects the record at /json and returns its
	 * nextPageToken.
	 */
	public static String getNextPageToken(DateTimeValue since,
			ConnectorContext context) throws HttpException
	{
		String sinceStr = since.format(
				"yyyy-MM-dd'T'HH:mm:ss.fffZ", true);
		String url = getRestClient(context).appendPath(
				new String[] { "rest", "v1", "activities", "pagingtoken.json" })
				.addParameter("sinceDatetime", sinceStr).toString();

		ArrayList<String> filter = new ArrayList<String>();
		filter.add("/json");

		JsonRecordCollector items = new JsonRecordCollector();
		final JsonParserFactory factory = new JsonParserFactory();

		RequestRunner.run(context, () -> {
			// The collector is cleared at the start of the block, so if RequestRunner runs it more
			// than once, records from an earlier try are dropped.
			items.clear();
			JsonResponseReader req = new JsonResponseReader(
					factory.createParser());
			req.setPaths(filter);
			req.setCollector(items);

			MarketoRequests.createRequest(url,
					context, req).send("GET");
		});

		PropertyBag response = items.getRecord(0);
		// A missing record or an empty token is raised as an error instead of being returned.
		if (response == null || Settings.isNullOrEmpty(response.get("nextPageToken")))
		{
			throw Messages
					.createError("Something went wrong and we could not retrieve activities next page token.");
		} else
		{
			return response.get("nextPageToken");
		}
	}

	/**
	 * Returns the pair leadId, date. It starts as 0 and a fixed default date, and each part is
	 * replaced only when the first activity returned has a non-empty value for it. Failures are
	 * logged and the defaults are returned.
	 */
	public static Object[] getEarliestLead(ConnectorContext context)
	{
		DateTimeValue defaultEarliestDate = DateTimeValue
				.fromUnixMillis(1104537600000L, true);
		Object[] result = new Object[] { 0, defaultEarliestDate };

		try
		{
			PropertyBag[] activities = queryActivities(context,
					"12", null, null, "LeadId",
					"ActivityDate");

			if (!MarketoHelpers.isEmptyArray(activities))
			{
				String leadId = activities[0].get("LeadId");
				if (!Settings.isNullOrEmpty(leadId))
				{
					result[0] = Settings.parseInt(leadId, 0);
				}

				String activityDateStr = activities[0]
						.get("activitydate");
				if (!Settings.isNullOrEmpty(activityDateStr))
				{
					DateTimeValue activityDate = DateTimeValue
							.parse(activityDateStr, false, true);
					result[1] = activityDate;
				}
			}
		}
		catch (Exception ex)
		{
			ConnectorLogger logger = context.getLogger();
			logger.logMessage(3, LogTopics.GENERAL, "Earliest created lead query failed.");
			logger.logException(3, LogTopics.GENERAL, ex);
		}

		return result;
	}

	/**
	 * Without known type ids the 2005-01-01 default is returned and nothing is queried; a query
	 * with no rows gives null, and a row with an empty date gives the same default.
	 */
	public static DateTimeValue getEarliestActivityDate(
			ConnectorContext context, String[] knownActivityTypeIds)
					throws HttpException
	{
		if (MarketoHelpers.isEmptyArray(knownActivityTypeIds))
		{
			return DateTimeValue.parse("2005-01-01T00:00:00.000Z", false,
					true);
		}

		PropertyBag[] activities = queryActivities(context,
				Settings.join(",", knownActivityTypeIds), null, null,
				"activitydate");

		if (MarketoHelpers.isEmptyArray(activities))
		{
			return null;
		}

		String activityDateStr = activities[0].get("activitydate");
		if (Settings.isNullOrEmpty(activityDateStr))
		{
			return DateTimeValue.parse("2005-01-01T00:00:00.000Z", false,
					true);
		} else
		{
			DateTimeValue activityDate = DateTimeValue.parse(
					activityDateStr, false, true);
			return activityDate;
		}
	}

	/**
	 * Only key fields are collected, each name passed through Settings.toLower.
	 */
	public static HashSet<String> collectFieldNames(
			FieldDefList fields) throws HttpException
	{
		HashSet<String> result = new HashSet<String>();
		for (int i = 0; i < fields.size(); i++)
		{
			FieldDef field = fields.get(i);
			if (field.isKey())
			{
				result.add(Settings.toLower(field.getName()));
			}
		}

		return result;
	}

	/**
	 * Collects the names of the fields that FieldMetadata.isDedupeField accepts, each passed
	 * through Settings.toLower.
	 */
	public static HashSet<String> collectHashFields(
			FieldDefList fields) throws HttpException
	{
		HashSet<String> result = new HashSet<String>();
		for (int i = 0; i < fields.size(); i++)
		{
			FieldDef field = fields.get(i);
			if (FieldMetadata.isDedupeField(field))
			{
				result.add(Settings.toLower(field.getName()));
			}
		}

		return result;
	}

	/**
	 * Defaults are collected from the configuration names and fields only when none are passed in;
	 * a non-empty set is then applied to the configuration. Returning the map lets callers pass it
	 * back next time and skip the collecting.
	 */
	public static Hashtable<String, String> fillDefaults(
			PropertyBag configuration, Hashtable<String, String> defaultValues,
			FieldDefList fields, FieldTypeCache fieldCache) throws HttpException
	{
		if (defaultValues == null)
		{
			defaultValues = new Hashtable<String, String>();
			ConfigReader.collectDefaults(configuration.getNames(), fields,
					fieldCache, defaultValues);
		}

		if (defaultValues.size() > 0)
		{
			ConfigReader.applyDefaults(configuration.getNames(),
					configuration.getValues(), defaultValues);
		}

		return defaultValues;
	}

	/** Whether the provider's permissions let it list leads (through their New Lead activities). */
	public static boolean canListLeads(String permissions)
	{
		// Empty permissions or All allow it, as does any text whose lower case contains activit,
		// which covers both activity and activities.
		return Settings.isNullOrEmpty(permissions) || Settings.equalsIgnoreCase(permissions, "All")
				|| permissions.toLowerCase().contains("activit");
	}

	/**
	 * The flag is the attribute that queryActivities sets while its probe query runs.
	 */
	public static boolean isProbeQuery(QueryHandle query)
			throws HttpException
	{
		String value = query.getAttributes().getValue(
				"IsActivitiesProbeQuery");
		return Settings.toBoolean(value, false);
	}

	/**
	 * Builds SELECT fields FROM Activities WHERE ActivityTypeId IN (ids), optionally AND
	 * ActivityDate >= minDate and AND ActivityDate <= maxDate, then LIMIT 1, so at most one row
	 * comes back. Example: ids 1,6 with only minDate set gives IN (1, 6) AND ActivityDate >=
	 * minDate.
	 */
	public static PropertyBag[] queryActivities(ConnectorContext context,
			String activityTypeIds, String minDate, String maxDate,
			String... fields) throws HttpException
	{
		QueryBuilder qb = new QueryBuilder(null);
		qb.setFrom(TableRef.named("Activities").build());
		SelectList select = new SelectList();
		for (String field : fields)
		{
			select.add(new ColumnRef(field));
		}
		qb.setSelectList(select);

		String[] activityTypeIdsArray = Settings.split(
				activityTypeIds, ",");
		ValueExpression[] activityTypeIdsLubArray = new ValueExpression[activityTypeIdsArray.length];
		for (int i = 0; i < activityTypeIdsArray.length; i++)
		{
			activityTypeIdsLubArray[i] = new Literal(
					LiteralType.NUMBER, activityTypeIdsArray[i]);
		}
		Condition filters = new Comparison(
				new ColumnRef("ActivityTypeId"), ComparisonOperator.IN,
				new ValueList(activityTypeIdsLubArray));

		if (!Settings.isNullOrEmpty(minDate))
		{
			filters = new CompoundCondition(
					filters,
					LogicalOperator.And,
					new Comparison(
							new ColumnRef("ActivityDate"), ComparisonOperator.BIGGER_EQUAL,
							new Literal(LiteralType.DATETIME, minDate)));
		}
		if (!Settings.isNullOrEmpty(maxDate))
		{
			filters = new CompoundCondition(
					filters,
					LogicalOperator.And,
					new Comparison(
							new ColumnRef("ActivityDate"), ComparisonOperator.SMALLER_EQUAL,
							new Literal(LiteralType.DATETIME, maxDate)));
		}
		qb.setWhere(filters);
		qb.setLimit(new Literal(LiteralType.NUMBER, "1"));
		QueryHandle query = new QueryRequest(context, new QuerySpec(
				new ParsedQuery(qb), 1));

		// The query is marked as a probe while it runs, so shouldUseBulk keeps it off the bulk
		// path unless ForceBulkAPI is set; the finally block removes the mark even if the run
		// throws.
		query.getAttributes().put(
				"IsActivitiesProbeQuery", "true");
		try
		{
			return QueryRunner.run(query, context);
		}
		finally
		{
			query.getAttributes().remove(
					"IsActivitiesProbeQuery");
		}
	}

	/**
	 * An explicit DatacenterDomain property wins; otherwise the value is kept in shared state
	 * under MARKETO_DATACENTER_DOMAIN.
	 */
	public static String getDatacenterDomain(
			ConnectorContext context) throws HttpException
	{
		String url = context.getProperty("DatacenterDomain");
		if (!Settings.isNullOrEmpty(url))
		{
			return url;
		}

		String key = "MARKETO_DATACENTER_DOMAIN";
		SharedState configuration = context
				.getSharedState();
		// Locking the shared state makes the check, the fetch and the store one step, so
		// concurrent callers do not each send the query.
		synchronized (configuration)
		{
			String value = (String) MarketoHelpers.getSetting(configuration,
					key);

			// Only a null setting triggers a fetch, and whatever the fetch returns is stored.
			if (value == null)
			{
				value = fetchDatacenterDomain(context);
				ConfigReader.setValue(configuration,
						key, value);
			}

			return value;
		}
	}

	/**
	 * Takes the URL of one folder row and returns its domain; no rows, or a URL that UrlInfo
	 * rejects, gives an empty string.
	 */
	private static String fetchDatacenterDomain(
			ConnectorContext context) throws HttpException
	{
		PropertyBag[] results = QueryRunner.run(
				new QueryRequest(
						context,
						new QuerySpec(
								ParsedQuery
										.parse("SELECT URL FROM FOLDERS WHERE URL IS NOT NULL LIMIT 1"),
								1)),
				context);

		if (results.length == 0)
		{
			return "";
		}

		String url = results[0].get("URL");
		try
		{
			UrlInfo domain = new UrlInfo(url);
			return domain.getDomain();
		}
		catch (Exception ex)
		{
			return "";
		}
	}

	/**
	 * Line handler for splitCsv that keeps each line in the order it arrives; onEnd does nothing.
	 */
	static class ListCollector implements LineHandler
	{
		public List<String> items = new ArrayList();

		@Override
		public void onLine(String line)
		{
			items.add(line);
		}

		@Override
		public void onEnd()
		{
		}
	}
}
