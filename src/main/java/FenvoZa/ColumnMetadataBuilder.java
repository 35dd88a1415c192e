/*
 * Builds the column list for one table by merging standard columns, loaded from a local column
 * file, with field descriptions fetched by a GET on the table's REST metadata path. build creates
 * the builder and loads the standard columns first, then sends the request through a streaming
 * JSON reader that passes each record to onRecord. The first record also triggers readSettings,
 * which stores the key column, the dedupe columns and the searchable columns that later records
 * reuse. Each field that is not a standard column becomes a FieldInfo builder, with a capability
 * mask and extra properties, and is handed to the sink.
 */
package FenvoZa;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;

public final class ColumnMetadataBuilder implements RecordCallback
{
	private final ObjectDescriptor table;
	private final HashSet<String> filterableColumns = new HashSet<String>();
	private final HashSet<String> dedupeColumns = new HashSet<String>();
	/**
	 * Starts as the table's excluded columns and then gains the normalized names of the loaded
	 * standard columns; onRecord skips any field found here.
	 */
	private final HashSet<String> standardColumns;
	private final BulkExportFilter sink;
	/**
	 * Case-insensitive match on "Leads"; it changes the dedupe handling and adds bulk date-filter
	 * properties.
	 */
	private final boolean leadsTable;
	// set once the table-level settings have been read from the first record
	private boolean initialized = false;
	/**
	 * Set by readSettings from the first record and compared case-insensitively with each field
	 * name to flag the key.
	 */
	private String keyColumn;

	private ColumnMetadataBuilder(ObjectDescriptor a_table,
		BulkExportFilter a_sink)
	{
		sink = a_sink;
		table = a_table;
		standardColumns = FieldMetadata.getExcludedColumns(a_table);
		leadsTable = PlatformUtils.equalsIgnoreCase(table.getTableName(), "Leads");
	}

	public static void build(ConnectionProvider a_connection,
		ObjectDescriptor a_table, BulkExportFilter a_sink) throws HttpException
	{
		ConnectionContext cnn_ = a_connection.getConnection();
		ColumnMetadataBuilder builder_ = new ColumnMetadataBuilder(a_table,
			a_sink);
		// Must run before the request is sent, because onRecord relies on standardColumns to skip
		// these fields.
		builder_.loadStandardColumns(cnn_, a_table, a_sink);
		String api_path_ = ColumnSet.getRestClient(cnn_)
				.appendPath(new String[] { "rest", "v1" }).appendSegment(FieldMetadata.getMetaPath(a_table))
				.toString();
		MarketoRequest req_ = MarketoRequests.createRequest(api_path_, cnn_,
				createReader(a_connection.getJsonSerializer(), builder_));
		req_.send("GET");
	}

	private void loadStandardColumns(ConnectionContext a_cn,
		ObjectDescriptor a_table, BulkExportFilter a_sink) throws HttpException
	{
		// Custom object tables share one column file; other tables use their own file name, and an
		// empty name leaves only the excluded columns as standard.
		String file_name_ = FieldMetadata.isCustomObjectsTable(a_table) ? "CustomObjects_Internal.rsd" : FieldMetadata.getFileName(a_table);
		if (PlatformUtils.isNullOrEmpty(file_name_))
			return;
		for (FieldInfo.FieldInfoBuilder field_ : ColumnFileLoader.loadColumns(a_table.getTableName(), file_name_, a_cn))
		{
			field_.setProperty("IsStandardColumn", "true");
			FieldInfo field_info_ = a_sink.filterRequest(a_table, field_);
			// A column the sink rejects (null) is not added, so an API field of that name is not
			// skipped later. The internal name is preferred over the column name and is normalized
			// the same way onRecord normalizes field names.
			if (field_info_ != null)
				standardColumns.add(PlatformUtils.normalize(PlatformUtils.coalesce(field_info_.getInternalName(), field_info_.getColumnName())));
		}
	}

	private static JsonRecordReader createReader(
		JsonSerializer a_json_serializer, RecordCallback a_callback)
			throws HttpException
	{		
		Hashtable name_mappings_ = new Hashtable();
		name_mappings_.put("/json/result/idField", "KeyColumn");
		name_mappings_.put("/json/result/dedupeFields[0]", "DeduplicationColumn0");
		name_mappings_.put("/json/result/dedupeFields[1]", "DeduplicationColumn1");
		name_mappings_.put("/json/result/dedupeFields[2]", "DeduplicationColumn2");
		name_mappings_.put("/json/result/searchableFields", "FilterableColumns");
		name_mappings_.put("/json/result/fields/name", "internalcolumnname");
		name_mappings_.put("/json/result/fields/displayName", "ColumnName");
		name_mappings_.put("/json/result/fields/dataType", "DataTypeName");
		name_mappings_.put("/json/result/fields/length", "Length");
		name_mappings_.put("/json/result/fields/updateable", "Updatable");

        JsonRecordReader result_ = new JsonRecordReader(a_json_serializer);
        result_.setCallback(a_callback);
        result_.setStreaming(true);
		result_.setStrict(false);
		result_.setNameMappings(name_mappings_);
		// Makes each entry of the fields array come out as its own record for the callback.
		result_.setRepeatPath("/json/result/fields");
		return result_;
	}

	@Override
	public void onRecord(JsonSerializer a_json) throws HttpException
	{
		JsonRecord result_ = a_json.getCurrentRecord();
		// Only the first record reads the table-level settings; initialized is set at the end of
		// readSettings.
		if (!initialized)
			readSettings(result_);
		String column_name_ = result_.getValue("ColumnName");
		String field_name_ = result_.getValue("internalcolumnname");
		// Only this check uses normalized names; the dedupe and filterable sets below are matched
		// on the raw field name.
		if (standardColumns.contains(PlatformUtils.normalize(field_name_)))
			// Regular columns.
			return;
		FieldInfo.FieldInfoBuilder field_ = new FieldInfo.FieldInfoBuilder();
		field_.setTableName(table.getTableName());
		// If the internal name is null, the display name becomes the internal name through
		// coalesce.
		field_.setColumnName(BulkExportFilter.toCamelCase(column_name_, field_name_));
		field_.setInternalName(PlatformUtils.coalesce(field_name_, column_name_));
		field_.setKey(PlatformUtils.equalsIgnoreCase(field_name_, keyColumn));
		// A missing or unparsable length gives -1, which is also passed to the data type mapping.
		int char_max_len_ = PlatformUtils.
			parseInt(result_.getValue("Length"),
				-1);		
		field_.setLength(char_max_len_);
		field_.setDataType(BulkExportFilter.mapDataType(
			result_.getValue("DataTypeName"), char_max_len_));
		boolean updateable_ = 
			PlatformUtils.parseBoolean(result_.getValue("Updatable"), false);
		field_.setReadOnly(!updateable_);
		field_.setProperty("IsStandardColumn", "false");
        // The mask starts at 6 for updatable fields and 0 otherwise. A dedupe field gets 6 on
        // Leads, but 3 with other:updatable false on other tables. For example, a non-updatable
        // dedupe field on a custom table ends with mask 3.
        int mask_ = updateable_ ? 6 : 0;

		if (dedupeColumns.contains(field_name_))
		{
			mask_ = 6;
			field_.setProperty("other:insertable", "true");
			if (!leadsTable)
			{
				field_.setProperty("other:updatable", "false");
                mask_ = 3;
			}

			field_.setProperty("other:isDedupeField", "true");
		}
		if (filterableColumns.contains(field_name_))
		{
			field_.setProperty("other:filterable", "true");
			field_.setProperty("other:supportedoperators", "=,IN");
		}
		// On Leads, createdAt gets the bulk filter names createdAt/startAt and createdAt/endAt,
		// and updatedAt gets the same pattern.
		if (leadsTable && PlatformUtils.inList(new String[] { "createdAt", "updatedAt" }, field_name_))
		{
			field_.setProperty("other:bulk-filterNameGTE", field_name_ + "/startAt");
			field_.setProperty("other:bulk-filterNameLTE", field_name_ + "/endAt");
			field_.setProperty("other:bulk-supportedOperators", ">=,<=,>,<,=");
		}
		// The mask is stored as a string property, and the record's attributes are replaced with
		// an empty map.
		String mask_value_ = PlatformUtils.intToString(mask_);
		HashMap fake_capabilities_ = new HashMap();
		field_.setProperty("ColumnCapabilities", mask_value_);
		result_.setAttributes(fake_capabilities_);
		// The return value is ignored; the sink decides what to keep.
		sink.filterRequest(table, field_);
	}

	private void readSettings(JsonRecord a_json) throws HttpException
	{
		keyColumn = a_json.getValue("KeyColumn");
		// Reads DeduplicationColumn0 to 2 in order and stops at the first one whose value count is
		// not exactly 1, so any later entries after a gap are ignored.
		for (int i_ = 0; i_ < 3 ; ++i_)
		{
			String column_name_ = "DeduplicationColumn" + i_;
			if (a_json.getValueCount(column_name_) != 1)
				break;
			dedupeColumns.add(a_json.getValue(column_name_));
		}
		// The searchable fields arrive as JSON text and are parsed leniently; a top-level entry
		// counts only when selecting it yields exactly one node, and then its first value is
		// added.
		String filter_columns_ = a_json.getValue("FilterableColumns");
		JsonPathReader reader_ = new JsonPathReader();
		reader_.setLenient(true);
		reader_.setOptions("StringProcessingOptions=3");
		reader_.setInput(filter_columns_);
		reader_.parse();
		reader_.selectPath("$.");
		int n_nodes_ = reader_.getCount();
		for (int i_ = 0; i_ < n_nodes_; ++i_)
		{
			reader_.selectPath("$.[" + i_ + "]");
			if (reader_.getCount() == 1)
			{
				String name_of_filterable_column_ = reader_.getValue(0);
				filterableColumns.add(name_of_filterable_column_);
			}
		}
		if (leadsTable)
			// on Leads, filterable columns also count as dedupe columns
			dedupeColumns.addAll(filterableColumns);
		// Set only after every setting is read, so an exception part way through leaves it false.
		initialized = true;
	}
}
