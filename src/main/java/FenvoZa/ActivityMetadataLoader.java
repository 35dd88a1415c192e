package FenvoZa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * Loads Marketo activity types and assembles table metadata from activity
 * definitions and activity attributes.
 *
 * <p>This loader can operate in table-oriented or column-oriented mode. It fetches Marketo activity
 * type data from the REST API, normalizes built-in and custom activity structures, creates table
 * and view metadata, and optionally adds activity attributes as columns on the generic
 * {@code Activities} table. The implementation also manages bulk-export-specific naming and primary
 * attribute handling.</p>
 */
public final class ActivityMetadataLoader implements RowListener
{
  /**
   * VIEWS writes only built-in activity types, as views, and TABLES writes only custom types, as
   * tables. COLUMNS writes nothing per type and instead adds attribute columns to the one table
   * named by the descriptor.
   */
  enum LoadTarget { VIEWS, TABLES, COLUMNS };
  private final RequestEnvironment env;
  private final DriverQuery query;
  private final ObjectDescriptor descriptor;
  private final BulkExportFilter filter;
  private final LoadTarget target;
  private final boolean bulk;
  private final List<FieldInfo.FieldInfoBuilder> columns;
  private final HashSet<String> standardNames;
  private final HashSet<String> usedNames;
  private long lastActivityId;
  private boolean customActivity;
  private String tableName;
  private String possiblePaths;

  /**
   * Creates an activity metadata loader.
   *
   * @param descriptor object descriptor used during column loading, or {@code null} for table loading
   * @param target target metadata type to emit
   * @param s execution source callback
   * @param filter bulk export filter, required for column loading
   */
  private ActivityMetadataLoader(ObjectDescriptor descriptor, LoadTarget target, MetadataSource s, BulkExportFilter filter)
    throws HttpException
  {
    this.columns = new ArrayList<>();
    this.standardNames = new HashSet<>();
    this.usedNames = new HashSet<>();
    // Starts at -1 because onRow drops rows whose id is -1, so the first real row always counts as
    // a new activity type.
    this.lastActivityId = -1;
    this.customActivity = false;
    this.tableName = null;
    this.possiblePaths = null;

    this.env = s.getEnvironment();
    this.query = s.getQuery();
    this.descriptor = descriptor;
    this.target = target;
    this.filter = filter;
    this.bulk = MarketoHelpers.useBulkApi((ConnectionSettings)env);
    // The possiblePaths property is only copied onto written tables and views, so column loading
    // skips reading the schema file.
    if (target != LoadTarget.COLUMNS)
      this.possiblePaths =
        SchemaFiles.loadTable("Activities.rsd", env).getProperty(TextUtil.lower("other:possiblePaths"));
  }

  /**
   * Loads the activity type metadata configured for this instance.
   */
  private void loadTypes() throws HttpException
  {
    String req = MarketoHelpers.getRestClient(env)
      .path(new String[] {"rest", "v1", "activities", "types.json"}).toString();
    JsonMapping cfg = buildConfig(query);
    MarketoRequests.createPollRequest(req, env, cfg, "ActivitiesResponseData").execute("GET");
  }

  /**
   * Loads activity-backed tables.
   *
   * @param s execution source callback
   */
  public static void loadTables(MetadataSource s) throws HttpException
  {
    ActivityMetadataLoader am = new ActivityMetadataLoader(null, LoadTarget.TABLES, s, null);
    am.loadTypes();
  }

  /**
   * Loads activity-backed views.
   *
   * @param s execution source callback
   */
  public static void loadViews(MetadataSource s) throws HttpException
  {
    ActivityMetadataLoader am = new ActivityMetadataLoader(null, LoadTarget.VIEWS, s, null);
    am.loadTypes();
  }
  
  /**
   * Loads activity-backed columns for the generic {@code Activities} table.
   *
   * @param s execution source callback
   * @param d object descriptor for {@code Activities}
   * @param filter Marketo bulk export filter
   */
  public static void loadColumns(MetadataSource s, ObjectDescriptor d, BulkExportFilter filter) throws HttpException
  {
    ActivityMetadataLoader am = new ActivityMetadataLoader(d, LoadTarget.COLUMNS, s, filter);
    List<FieldInfo.FieldInfoBuilder> cols = SchemaFiles.loadColumns("", "Activities.rsd", s.getEnvironment());
    boolean isBulk = MarketoHelpers.useBulkApi((ConnectionSettings)s.getEnvironment());
    for (FieldInfo.FieldInfoBuilder col : cols)
    {
      // Standard columns named Attributes or ActivityTypeId are never copied onto a per-activity
      // table.
      if (TextUtil.containsAny(new String[] { "Attributes", "ActivityTypeId" }, col.name, true))
        continue;
      // In bulk mode ListId is left out of the standard names, so a ListID primary attribute is
      // registered as an ordinary column instead of taking the ListID branch in
      // buildPrimaryAttributes.
      if (isBulk && TextUtil.startsWith(d.getName(), "Activities_", true))
      {
        String usedColumns = "ListId";
        if (TextUtil.equalsIgnoreCase(usedColumns, col.name))
          continue;
      }
      col.setProperty("IsStandardColumn", "true");
      am.columns.add(col);
      // Names are stored lower-cased so that registerColumn matches clashes without regard to
      // case.
      am.standardNames.add(TextUtil.lower(col.name));
    }
    am.loadTypes();
  }

  /**
   * Builds the mapping configuration for the Marketo activity-types endpoint.
   *
   * @param query driver query
   * @return a mapping configuration
   */
  private JsonMapping buildConfig(DriverQuery query) throws HttpException
  {
    Hashtable<String,String> pathMap = new Hashtable<String,String>();
    ArrayList<String> rowPaths = new ArrayList<String>();
    rowPaths.add("/json/result");
    pathMap.put("/json/result/id", "activityId");
    pathMap.put("/json/result/name", "TableName");
    pathMap.put("/json/result/apiName", "InternalTableName");
    pathMap.put("/json/result/description", "Description");
    if (target == LoadTarget.COLUMNS)
    {
      // The attributes row path makes onRow fire once per attribute, with the activity's own
      // fields repeated each time. That is why onRow tracks a change of id.
      rowPaths.add("/json/result/attributes");
      pathMap.put("/json/result/attributes/name", "ColumnName");
      pathMap.put("/json/result/attributes/apiName", "internalcolumnname");
      pathMap.put("/json/result/attributes/dataType", "DataTypeName");
      // primaryAttribute is not a row path, so its values reach onRow alongside the activity's
      // fields rather than as rows of their own.
      pathMap.put("/json/result/primaryAttribute/name", "primaryAttrColumnName");
      pathMap.put("/json/result/primaryAttribute/apiName", "primaryAttrInternalColumnName");
      pathMap.put("/json/result/primaryAttribute/dataType", "primaryAttrColumnType");
    }

    JsonMapping mapping = new JsonMapping(query);
    mapping.setListener(this);
    mapping.setStrict(false);
    mapping.setPathMap(pathMap);
    mapping.setRowPaths(rowPaths);
    return mapping;
  }

  /**
   * Processes one mapped activity-type row and emits descriptor information as requested.
   *
   * @param query query being executed
   */
  @Override
  public void onRow(DriverQuery query) throws HttpException
  {
    int id = TextUtil.toInt(query.getContext().get("activityId"), -1);
    if (id == -1)
      return;

    ResponseRow vals = query.newRow();
    vals.putAll(query.getContext().getValues());
    TextUtil.copyTo(query.getContext(), vals, false);
    // Rows of one activity type are expected to arrive together. Only the first row of each id
    // names the table and handles the standard columns, and the later rows only add attributes.
    if (id != lastActivityId)
    { // new activity type
      lastActivityId = id;
      // Ids of 100000 and above are treated as custom activity types.
      customActivity = (id >= 100000);
      String tableName = buildTableName(vals.get("TableName"), vals.get("InternalTableName"));
      // Names that collide after spaces are removed are kept apart by uniqueName against
      // usedNames.
      this.tableName = TextUtil.uniqueName(usedNames, tableName, true);
      if (target == LoadTarget.VIEWS || target == LoadTarget.TABLES)
        createTable(this.tableName, customActivity, vals, query);
      else if (TextUtil.equalsIgnoreCase(this.descriptor.getName(), this.tableName))
        addTableColumns(vals);
    }
    // Here tableName is the field, because the local variable of the same name ends with the block
    // above.
    if (target == LoadTarget.COLUMNS && TextUtil.equalsIgnoreCase(this.descriptor.getName(), tableName))
      addColumn(vals, query);
  }

  /**
   * Adds activity-type primary-attribute columns to the generic {@code Activities} table.
   *
   * @param vals mapped activity-type values
   */
  private void addTableColumns(ResponseRow vals) throws HttpException
  {
    List<FieldInfo.FieldInfoBuilder> attrCols = buildPrimaryAttributes(vals);
    for (FieldInfo.FieldInfoBuilder fi : columns)
    {
      String fieldName = fi.name;
      // When a primary attribute exists, the standard PrimaryAttributeValueId and
      // PrimaryAttributeValue columns, and any column sharing the primary attribute's name, are
      // replaced by attrCols.
      if (attrCols != null && !attrCols.isEmpty())
      {
        if (fieldName.equalsIgnoreCase("PrimaryAttributeValueId") || fieldName.equalsIgnoreCase("PrimaryAttributeValue") || TextUtil.equalsIgnoreCase(attrCols.get(0).name, fieldName))
          continue; // primary attribute columns are added below
      }
      fi.setTable(this.descriptor.getName());
      if (customActivity)
      {
        if (TextUtil.containsAny(new String[] { "LeadId", "ActivityDate", "ActivityTypeId" }, fieldName, true))
          fi.setProperty("ColumnCapabilities", "3");
        else
          fi.setProperty("ColumnCapabilities", "2");
        // Without the bulk API, a custom activity's ActivityDate loses its supported operators and
        // its time-check flag.
        if (!bulk && TextUtil.equalsIgnoreCase(fieldName, "ActivityDate"))
        {
          fi.properties.remove("other:supportedoperators");;
          fi.properties.remove("other:IsTimeCheckColumn".toLowerCase());
        }
      }
      this.filter.filterRequest(descriptor, fi);
    }
    if (attrCols != null)
    {
      for (FieldInfo.FieldInfoBuilder fi : attrCols)
      {
        // A capability already set, such as "3" on a custom activity's value column, is kept.
        if (fi.properties.get("ColumnCapabilities") == null)
          fi.setProperty("ColumnCapabilities", customActivity ? "2" : "0");
        this.filter.filterRequest(descriptor, fi);
      }
    }
  }

  /**
   * Creates the mapped metadata record for a table or view.
   *
   * @param tableName table or view name
   * @param custom whether the activity type is custom
   * @param vals mapped table metadata values
   * @param query metadata-building query
   */
  private void createTable(String tableName, boolean custom, ResponseRow vals, DriverQuery query) throws HttpException
  {
    // This is where TABLES is restricted to custom types and VIEWS to built-in types.
    if (!custom && target == LoadTarget.TABLES)
      return;
    if (custom && target == LoadTarget.VIEWS)
      return;

    TableInfo.TableInfoBuilder r = new TableInfo.TableInfoBuilder()
      .name(tableName).description(vals.get("Description"))
      .type(custom ? "TABLE" : "VIEW")
      .property("other:internalname", TextUtil.coalesce(vals.get("InternalTableName"), vals.get("TableName")))
      .property("other:activityId", vals.get("activityId"))
      .property("other:possiblePaths", possiblePaths)
      .property("IsInsertable", "true")
      .property("IsUpdateable", "false")
      .property("IsDeletable", "false")
      .property("other:insertPath", "activities/external.json")
      .property("other:internalTableType", "activities")
      .property("SupportGetDeleted", "false")
      .property("IsStandardTable", TextUtil.boolText(!custom));
    query.getContext().reset(new HashMap<String, Object>());
    SchemaFiles.writeTable(r.build(), query);
  }

  /**
    * Converts the public activity name and internal API name into the table name used
    * throughout this integration.
    *
    * @param name public Marketo activity name
    * @param apiName underlying internal Marketo activity name
    * @return the table name
    */
  public static String buildTableName(String name, String apiName)
  {
    // A null name falls back to apiName. Example: ("Send Email", "sendEmail") gives
    // "Activities_SendEmail".
    name = TextUtil.coalesce(name, apiName);
    // spaces are removed from the name
    return "Activities_" + TextUtil.replace(name, " ", "");
  }

  /**
   * Adds one mapped activity attribute as a descriptor column.
   *
   * @param vals mapped activity-attribute values
   * @param query metadata-building query
   */
  private void addColumn(ResponseRow vals, DriverQuery query) throws HttpException
  {
    String colName = vals.get("ColumnName");
    if (TextUtil.isEmpty(colName))
      return;

    String apiName = vals.get("internalcolumnname");
    String colType = vals.get("DataTypeName");
    colType = BulkExportFilter.mapDataType(colType, -1);
    FieldInfo.FieldInfoBuilder fi = new FieldInfo.FieldInfoBuilder();
    fi.setTable(this.descriptor.getName());
    fi.setName(BulkExportFilter.toCamelCase(colName, apiName));
    fi.setInternalName(TextUtil.coalesce(apiName, colName));
    // The xPath and attribute name prefer the display name, while the internal name prefers
    // apiName.
    fi.setProperty("other:xPath", "cdata_internal_attribute/" + TextUtil.coalesce(colName, apiName));
    fi.setProperty("other:activityAttrName", TextUtil.coalesce(colName, apiName));
    fi.setType(colType);
    fi.setProperty("IsStandardColumn", TextUtil.boolText(!customActivity));
    fi.setProperty("ColumnCapabilities", customActivity ? "2" : "0");
    query.getContext().reset(new HashMap<String, Object>()); // reset category params
    // A built-in attribute whose name clashes with a standard column is dropped, while a custom
    // one is renamed.
    if (registerColumn(fi))
      this.filter.filterRequest(this.descriptor, fi);
  }

  /**
    * Creates column metadata for Marketo activity primary attributes.
    *
    * @param vals mapped primary-attribute values
    * @return column metadata, or {@code null} if no primary attribute is available
    */
  private List<FieldInfo.FieldInfoBuilder> buildPrimaryAttributes(ResponseRow vals) throws HttpException
  {
    String colName = BulkExportFilter.toCamelCase(vals.get("primaryAttrColumnName"), vals.get("primaryAttrInternalColumnName"));
    if (TextUtil.isEmpty(colName))
      return null;
    // Example: "ListId" becomes "ListID".
    if (TextUtil.endsWith(TextUtil.trim(colName), "id", true))
    { // normalize an id suffix to ID
      colName = TextUtil.trim(colName).substring(0, colName.length() - 2) + "ID";
    }
    List<FieldInfo.FieldInfoBuilder> results = new ArrayList<FieldInfo.FieldInfoBuilder>();
    FieldInfo.FieldInfoBuilder fi = new FieldInfo.FieldInfoBuilder();
    fi.setTable(this.descriptor.getName());
    fi.setName(colName);
    fi.setInternalName("primaryAttributeValueId");
    String colType = vals.get("primaryAttrColumnType");
    // Only on this one table, a boolean DeleteInMarketo primary attribute is typed as a string.
    if (TextUtil.equalsIgnoreCase("Activities_DeleteLeadfromSFDC", this.descriptor.getName()) &&
      TextUtil.equalsIgnoreCase("DeleteInMarketo", colName) && TextUtil.equalsIgnoreCase("boolean", colType))
    { // this column is read as a string
      colType = "string";
    }
    colType = BulkExportFilter.mapDataType(colType, -1);
    fi.setType(colType);
    fi.setProperty("IsStandardColumn", TextUtil.boolText(!customActivity));
    // A clashing built-in primary attribute is dropped, except ListID. ListID is still emitted,
    // filtering as listId with "=" as its only operator.
    if (registerColumn(fi))
      results.add(fi);
    else if (TextUtil.equalsIgnoreCase("ListID", fi.name))
    {
      fi.setProperty("other:filtername", "listId");
      fi.setProperty("other:supportedoperators", "=");
      results.add(fi);
    }
    FieldInfo.FieldInfoBuilder valueField = new FieldInfo.FieldInfoBuilder();
    valueField.setTable(this.descriptor.getName());
    // The value column takes the primary column's final name plus "Value", for example
    // "ListIDValue".
    valueField.setName(fi.name + "Value");
    valueField.setInternalName("primaryAttributeValue");
    valueField.setType("string");
    valueField.setProperty("IsStandardColumn", TextUtil.boolText(!customActivity));
    valueField.setProperty("ColumnCapabilities", customActivity ? "3" : "0");
    if (registerColumn(valueField))
      results.add(valueField);
    return results;
  }

  /**
   * Records the column name and reports whether it should be emitted.
   *
   * @param fi column metadata builder
   * @return {@code true} if the column should be emitted
   */
  private boolean registerColumn(FieldInfo.FieldInfoBuilder fi)
  {
    // A custom activity's clashing name is renamed against standardNames, and a built-in one is
    // rejected.
    if (standardNames.contains(TextUtil.lower(fi.name)))
    {
      if (customActivity)
      { // custom activities get a unique name instead
        fi.name = TextUtil.uniqueName(standardNames, fi.name, false);
        return true;
      }
      else
        return false;
    }
    return true;
  }
}
