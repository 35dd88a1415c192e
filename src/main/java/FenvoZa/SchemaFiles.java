package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/** Reads the schema files (the table definitions of TableCatalog) and writes the tables a loader lists. */
public class SchemaFiles {
    /** The definition of a schema file ("Activities.rsd"); an error if there is none. */
    public static TableDef loadTable(String file, ConnectorContext connection) throws HttpException {
        for (TableDef t : TableCatalog.all()) {
            if (PlatformUtils.equalsIgnoreCase(TableCatalog.fileName(t), file) || PlatformUtils.equalsIgnoreCase(t.getName() + ".rsd", file)) {
                return t;
            }
        }
        throw Messages.formatError("The schema file {0} does not exist.", file);
    }

    /**
     * The columns of the schema files that have static ones: the fields of every Marketo activity record (name, type,
     * API name). The other definitions of MarketoSchemaCatalog hold table properties only: their columns come from the
     * describe endpoints.
     */
    private static final String[][] ACTIVITY_COLUMNS = { { "ActivityId", "long", "marketoGUID" },
            { "LeadId", "integer", "leadId" }, { "ActivityDate", "datetime", "activityDate" },
            { "ActivityTypeId", "integer", "activityTypeId" }, { "CampaignId", "integer", "campaignId" },
            { "PrimaryAttributeValueId", "integer", "primaryAttributeValueId" },
            { "PrimaryAttributeValue", "string", "primaryAttributeValue" }, { "Attributes", "string", "attributes" } };

    public static List<FieldInfo.FieldInfoBuilder> loadColumns(String table, String file, ConnectorContext connection) throws HttpException {
        TableDef def = loadTable(file, connection);
        List<FieldInfo.FieldInfoBuilder> out = new ArrayList<FieldInfo.FieldInfoBuilder>();
        if (def.getName().equals("Activities")) {
            for (String[] c : ACTIVITY_COLUMNS) {
                FieldInfo.FieldInfoBuilder f = new FieldInfo.FieldInfoBuilder();
                f.setName(c[0]);
                f.setType(c[1]);
                f.setInternalName(c[2]);
                f.setTable(PlatformUtils.coalesce(table, def.getName()));
                f.setKey(c[0].equals("ActivityId"));
                f.setReadOnly(c[0].equals("ActivityId"));
                if (c[0].equals("ActivityDate")) {
                    f.setProperty("other:filterNameGTE", "activityDateTimeGTE");
                    f.setProperty("other:filterNameLTE", "activityDateTimeLTE");
                    f.setProperty("other:supportedOperators", ">=,<=,>,<,=");
                    // the bulk export's range of activities is createdAt (their ActivityDate)
                    f.setProperty("other:bulk-filterNameGTE", "createdAt/startAt");
                    f.setProperty("other:bulk-filterNameLTE", "createdAt/endAt");
                    f.setProperty("other:bulk-supportedOperators", ">=,<=,>,<,=");
                } else if (c[0].equals("LeadId") || c[0].equals("ActivityTypeId")) {
                    f.setProperty("other:filterName", c[2] + "s");
                    f.setProperty("other:supportedOperators", "=,IN");
                }
                out.add(f);
            }
        }
        return out;
    }

    public static void writeTable(TableInfo table, DriverQuery query) {
        new SchemaDef(null, query.getSession()).addTable(table);
    }
}
