package FenvoZa;

import java.util.ArrayList;

/** Where the rows and columns of a table are in a REST response, and how the request goes. */
public class QueryHelper {
    /** The user service API takes GET with the query in the URL; the others POST with _method=GET. */
    public static boolean usesGet(FilterSpec table) {
        return FieldMetadata.isUserServiceApi(table);
    }

    /** The paths of the records: other:repeatXPaths, by default /json/result. */
    public static ArrayList<String> getQueriedCollectionPaths(FilterNode table) {
        return FieldMetadata.getRepeatXPaths((FilterSpec) table);
    }

    /** The paths a record must have to be a row (other:subRepeatXPaths). */
    public static ArrayList<String> getRequiredSubelementPaths(FilterNode table) {
        return FieldMetadata.getSubRepeatXPaths((FilterSpec) table);
    }

    /** The JSON path of a column's value: its other:xPath, or the prefix with its internal name. */
    public static String getParameterName(ColumnMeta column, String name, String prefix) {
        return FieldMetadata.getXPath(column, name, prefix);
    }
}
