package FenvoZa;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Works only on standard schemas. It marks the catalog tables with SupportGetDeleted, then loads
 * activity tables and their columns.
 */
public class GetDeletedPolicy implements TablePolicy
{
    /**
     * Cached per instance. Null means it has not yet been resolved from settings or by a request.
     */
    private Boolean crmEnabled = null;
    private static final HashSet<String> crmEntityNames;
    static
    {
        // CRM tables, only marked when CRM is not enabled
        crmEntityNames = new HashSet<String>();
        crmEntityNames.add("companies");
        crmEntityNames.add("salespersons");
        crmEntityNames.add("opportunities");
        crmEntityNames.add("opportunityroles");
    }

    @Override
    public void apply(ConnectorContext connection, MetaDataSource metaData, TableContext table) throws HttpException
    {
        if(!ConfigReader.isStandardSchema(table.getSchema())) return;

        // Mark the standard tables with SupportGetDeleted
        markTablesSupportGetDeleted(connection, table.getSchema());
        
        try
        {
            ActivityMetadataLoader.loadTables(table);
            ColumnMetadataLoader.addColumns(table);
        }
        catch(HttpException ex)
        {
            // An error whose message contains any known GetDeleted message is rethrown as
            // non-retryable. Every other error is rethrown unchanged.
            for(String errorMessage : GetDeletedErrors.MESSAGES)
            {
                if(PlatformUtils.contains(ex.getMessage(), errorMessage, true))
                    throw ExceptionUtils.wrap(ex).setRetryable(false);
            }
            throw ex;
        }
    }

    private void markTablesSupportGetDeleted(ConnectorContext connection, SchemaDef schema) throws HttpException
    {
        ArrayList<TableDef.Entry> tables = TableCatalog.loadTables("%_Internal.rsd", connection);
        for(int i = 0; i < tables.size(); i++)
        {
            TableDef catalog = tables.get(i).getTable();
            // Only visible TABLE entries count, and a missing IsHidden reads as false. The CRM
            // check, which may send a request, runs only for the four CRM names.
            if(PlatformUtils.areEqual(catalog.getType(), "TABLE") && !PlatformUtils.parseBoolean(catalog.getAttribute("IsHidden"), false))
            {
                // Filter crm tables
                if(!crmEntityNames.contains(catalog.getName().toLowerCase())
                || !isCrmEnabled(connection))
                {
                    String value = PlatformUtils.withDefault((String) catalog.getProperties().get(PlatformUtils.normalizeKey("other:SupportGetDeleted")), "false");
                    catalog.getProperties().put("SupportGetDeleted", value);
                    catalog.getProperties().put("IsStandardTable", PlatformUtils.toText(true));
                    TableCatalog.addTable(catalog, schema);
                }
            }
        }
    }

    private boolean isCrmEnabled(ConnectorContext connection) throws HttpException
    {
        SettingsStore missingOptions = connection.getSettings();
        if(crmEnabled == null)
        {
            // A stored setting wins. Detection runs only when the setting is absent, and its
            // result is saved so later calls skip the request.
            crmEnabled = (Boolean)ColumnSet.getSetting(missingOptions, "IsCRMEnabled");
            if(crmEnabled == null)
            {
                crmEnabled = detectCrmEnabled(connection);

                // Persist the configuration value
                ConfigReader.setSetting(missingOptions, "IsCRMEnabled", crmEnabled);
            }
        }
        
        return crmEnabled;
    }

    /**
     * Performs a CRM API call to detect whether CRM is enabled.
     */
    private static boolean detectCrmEnabled(ConnectorContext connection)
    {
        // A non-auto setting is used directly, without a request.
        if(!ColumnSet.isAutoValue(connection, "IsCRMEnabled", "auto"))
            return connection.getBoolean("IsCRMEnabled", false);
        try
        {
            RequestExecutor.execute(connection,
                    () -> MarketoRequests.createRequest(ColumnSet.getRestClient(connection).appendPath(new String[]{ "rest", "v1", "salespersons", "describe.json" }).toString(),
                    connection, null).send("GET"));
            // A successful describe call means CRM is treated as disabled. Only error code 1018 is
            // read as enabled.
            return false;
        }
        catch(HttpException ex)
        {
            ConnectionLog log = connection.getLog();
            log.write(3, LogCategory.CONNECTION, ex);
            if(PlatformUtils.areEqual("1018", ExceptionUtils.getErrorCode(ex)))
                return true;
            else
            {
                log.write(3, LogCategory.CONNECTION, "Could not check CRM Enabled status, defaulting to false.");
                return false;
            }
        }
    }
}
