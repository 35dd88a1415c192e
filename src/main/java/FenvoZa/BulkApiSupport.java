package FenvoZa;

/** The tables that the Marketo bulk export API serves: Leads, ProgramMembers, the activities and the custom objects. */
public class BulkApiSupport {
    public static boolean supports(TableSchema table) {
        return table != null && (FieldMetadata.isActivitiesTable(table) || FieldMetadata.isCustomObjectsTable(table)
                || PlatformUtils.containsAny(new String[] { "Leads", "ProgramMembers" }, table.getName(), true));
    }
}
