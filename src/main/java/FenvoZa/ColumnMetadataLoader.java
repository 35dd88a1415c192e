/*
 * Reads the instance's custom objects from the REST endpoint and registers each one as a table of
 * the schema. addColumns builds the URL and configures a JSON reader. The request then runs
 * through RequestRunner, and the reader passes each record under /json/result to onRecord.
 * onRecord builds a TableInfo and adds it to the schema through TableCatalog.
 */
package FenvoZa;

import java.util.Hashtable;

/** Lists the custom objects of the instance (rest/v1/customobjects.json) as tables CustomObject_<DisplayName>. */
public class ColumnMetadataLoader implements RecordCallback {
    private final SchemaDef schema;

    private ColumnMetadataLoader(SchemaDef schema) {
        this.schema = schema;
    }

    public static void addColumns(TableContext table) throws HttpException {
        RequestEnvironment env = table.getEnvironment();
        String url = MarketoHelpers.getRestClient(env).appendPath(new String[] { "rest", "v1", "customobjects.json" })
                .toString();
        JsonRecordReader reader = new JsonRecordReader(new JsonSerializer());
        reader.setCallback(new ColumnMetadataLoader(table.getSchema()));
        reader.setNameMappings(new Hashtable<String, String>());
        // Each element of the result array is delivered as one record.
        reader.setRepeatPath("/json/result");
        RequestRunner.run(env, () -> MarketoRequests.createRequest(url, env, reader).send("GET"));
    }

    @Override
    public void onRecord(JsonSerializer json) throws HttpException {
        JsonRecord r = json.getCurrentRecord();
        String name = r.getValue("name");
        // A record with no name is skipped, so no table is added for it.
        if (PlatformUtils.isEmpty(name)) return;
        // The display name is used, falling back to the name, with its spaces removed. For
        // example, "Sales Visit" becomes CustomObject_SalesVisit. The raw name is kept as the
        // internalname property.
        TableInfo t = new TableInfo.TableInfoBuilder()
                .name("CustomObject_"
                        + PlatformUtils.replace(PlatformUtils.coalesce(r.getValue("displayName"), name), " ", ""))
                .type("TABLE").description(r.getValue("description"))
                .property("other:internalTableType", "customobjects").property("other:internalname", name)
                .property("IsInsertable", "true").property("IsUpdateable", "true").property("IsDeletable", "true")
                .property("SupportGetDeleted", "false").property("IsStandardTable", "false").build();
        TableCatalog.addTable(t, schema);
    }
}
