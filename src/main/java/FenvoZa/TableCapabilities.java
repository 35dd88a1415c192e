package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/**
 * The statements a table takes, from its definition (other:isInsertable, isUpdateable, isDeletable, supportGetDeleted);
 * BULK_UPSERT (the UPSERT statement): the REST tables that take inserts and updates, and those with a bulk import.
 */
public class TableCapabilities {
    public String[] getSupportedOperations(ConnectorContext connection, String schema, String table) {
        TableDef t = TableCatalog.find(connection, table);
        List<String> ops = new ArrayList<String>();
        if (t != null) {
            ops.add("SELECT");
            if (PlatformUtils.toBoolean(t.getAttribute("isInsertable"), false)) ops.add("INSERT");
            if (PlatformUtils.toBoolean(t.getAttribute("isUpdateable"), false)) ops.add("UPDATE");
            if (PlatformUtils.toBoolean(t.getAttribute("isDeletable"), false)) ops.add("DELETE");
            if (PlatformUtils.toBoolean(t.getAttribute("supportGetDeleted"), false)) ops.add("GETDELETED");
            boolean restUpsert = FieldMetadata.isRestApi(t) && ops.contains("INSERT") && ops.contains("UPDATE");
            if (supportsBulkUpsert(t) || restUpsert) {
                ops.add("BULK_UPSERT");
            }
        }
        return ops.toArray(new String[0]);
    }

    /** Bulk import jobs exist for leads, program members and custom objects. */
    public static boolean supportsBulkUpsert(ObjectDescriptor table) {
        return FieldMetadata.isCustomObjectsTable(table) || Settings.isEqual(table.getName(), "Leads")
                || Settings.isEqual(table.getName(), "ProgramMembers");
    }
}
