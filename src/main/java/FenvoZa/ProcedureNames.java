package FenvoZa;

/** The names of the procedures a write runs. */
public class ProcedureNames {
    /** The bulk import procedure of a table: BulkImportCustomObjects, BulkImportProgramMembers or BulkImportLeads. */
    public static String getImportProcedure(ObjectDescriptor table) {
        if (FieldMetadata.isCustomObjectsTable(table)) {
            return "BulkImportCustomObjects";
        }
        return Settings.isEqual(table.getName(), "ProgramMembers") ? "BulkImportProgramMembers" : "BulkImportLeads";
    }
}
