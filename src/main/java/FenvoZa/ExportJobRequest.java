/*
 * Prepares a POST request that creates a bulk export job for one table. The constructor checks
 * that filter options come from a single filter group and maps the requested columns to internal
 * field names and header aliases. It then points the request at the table's export/create.json
 * path and serialises the field map into a JSON body.
 */
package FenvoZa;

import java.util.HashMap;

public class ExportJobRequest
  extends JsonResponseBuilder
{
  public ExportJobRequest(final ConnectionSession query)
    throws HttpException
  {
    super(query);
    
    validateFilterGroups();
    
    String table = getOption("Table");
    boolean useApiNames = StringUtil.toBoolean(getOption("UseAPINames"), false);
    // An empty Columns option means every column.
    String columns = StringUtil.defaultIfEmpty(getOption("Columns"), "*");
    HashMap fieldMap = buildFieldMap(columns, useApiNames, table, connection);
    String urlPath = BulkExportJob.openBulkTable(connection, table).appendPath(new String[] { "export", "create.json" }).toString();
    setUrl(urlPath);
    setHttpMethod("POST");
    String postData = buildPostData(fieldMap);
    setPostData(postData);
  }
  
  // All filters that are used must belong to the same filter group.
  private void validateFilterGroups()
    throws HttpException
  {
    String groups = getOption("other:bulk-filterGroups");
    if (StringUtil.isEmpty(groups)) {
      return;
    }
    // -1 marks that no group has a set filter yet; cur counts groups in the order they appear.
    int referenceGroup = -1;
    int cur = 0;
    // Groups are comma-separated and filters within a group semicolon-separated; with "A;B,C",
    // setting A and B passes, while setting A and C throws.
    String[] groupArray = StringUtil.split(groups, true, ",", true);
    for (String group : groupArray)
    {
      String[] filterGroup = StringUtil.split(group, true, ";", true);
      for (String filter : filterGroup) {
        if (!StringUtil.isEmpty(getOption(filter)))
        {
          if (referenceGroup == -1) {
            referenceGroup = cur;
          }
          if (cur != referenceGroup) {
            throw Messages.error("Invalid filter combination! Cannot provide filters from more than one filter group!");
          }
        }
      }
      cur++;
    }
  }
  
  private String buildPostData(final HashMap<String, String> fieldMap)
    throws HttpException
  {
    try
    {
      JsonBuilder root = createJsonBuilder();
      // i numbers the fields consecutively in the order keysOf returns them.
      int i = 0;
      for (String field : StringUtil.keysOf(fieldMap))
      {
        root.set("/json/fields[" + i + "]", field, JsonValueType.STRING);
        
        String header = fieldMap.get(field);
        // A header name is written only when it differs from the field name; null headers, set
        // when API names are used with a wildcard, are omitted.
        if ((header != null) && (!header.equals(field))) {
          root.set("/json/columnHeaderNames/" + field, header, JsonValueType.STRING);
        }
        i++;
      }
      return root.toString();
    }
    catch (HttpException e)
    {
      throw ExceptionHelper.wrap(e, Messages.format("Could not build post data when executing [CreateExportJob] {0}", StringUtil.getMessage(e)));
    }
  }
  
  public static HashMap<String, String> buildFieldMap(final String columns, boolean useApiNames, final String tableName, final ConnectionContext _cxn)
    throws HttpException
  {
    HashMap<String, String> fieldMap = new HashMap();
    
    boolean hasWildcard = false;
    TableMetadata metaData = null;
    
    for (String column : MarketoHelpers.splitCsv(columns))
    {
      // An entry of the form name=alias is split at '=' into field name and alias.
      String[] split = StringUtil.split(column, true, "=", false);
      String fieldName = split[0];
      String alias = null;
      if (split.length > 1) {
        alias = split[1];
      }
      if (StringUtil.areEqual(fieldName, "*"))
      {
        hasWildcard = true;
      }
      else
      {
        if (!useApiNames)
        {
          // Metadata is loaded at most once, on the first column that needs it.
          if (metaData == null) {
            metaData = ConfigReader.getTableMetadata(_cxn, tableName);
          }
          FieldDef fieldDef = metaData.findColumn(fieldName);
          // Pseudo and mirror columns are skipped, even when named explicitly.
          if (FieldMetadata.isPseudoOrMirror(fieldDef)) {
            continue;
          }
          if (StringUtil.isEmpty(alias)) {
            alias = fieldDef.getName();
          }
          fieldName = FieldMetadata.getInternalName(fieldDef, fieldName);
        }
        fieldMap.put(fieldName, alias);
      }
    }
    // The wildcard adds every remaining non-pseudo column; columns listed explicitly keep their
    // aliases because existing keys are not overwritten.
    if (hasWildcard)
    {
      if (metaData == null) {
        metaData = ConfigReader.getTableMetadata(_cxn, tableName);
      }
      for (int i = 0; i < metaData.getColumnCount(); i++)
      {
        FieldDef fieldDef = metaData.getColumn(i);
        if (!FieldMetadata.isPseudoOrMirror(fieldDef))
        {
          String columnName = fieldDef.getName();
          String fieldName = FieldMetadata.getInternalName(fieldDef, columnName);
          if (!fieldMap.containsKey(fieldName)) {
            fieldMap.put(fieldName, useApiNames ? null : columnName);
          }
        }
      }
    }
    // The internal item URL column is not exported; its presence pulls in id with header Id unless
    // id is already mapped.
    if (fieldMap.containsKey("cdata_internal_item_url"))
    {
      fieldMap.remove("cdata_internal_item_url");
      if (!fieldMap.containsKey("id")) {
        fieldMap.put("id", "Id");
      }
    }
    return fieldMap;
  }
}
