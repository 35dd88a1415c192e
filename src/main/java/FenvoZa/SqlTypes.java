/*
 * Maps a lower-case type name to its integer type code, and raises an SQL-category error for any
 * other name.
 */
package FenvoZa;

public class SqlTypes {
    /** The java.sql.Types code of a type name (uuid: 66647). */
    public static int typeCodeOf(String name) throws java.sql.SQLException {
        // A String switch compares with equals, so case matters and "INT" is unknown; a null name
        // throws NullPointerException before any case is tried.
        switch (name) {
            case "string": return 12;
            case "tinyint": return -6;
            case "short": return 5;
            case "int": return 4;
            case "long": return -5;
            case "float": return 6;
            case "double": return 8;
            case "decimal": return 3;
            case "boolean": return 16;
            case "datetime": return 93;
            case "date": return 91;
            case "time": return 92;
            case "uuid": return 66647;
            case "binary": return -2;
            case "varbinary": return -3;
            default: throw ErrorFactory.create(ErrorCategory.SQL, "Unknown datatype: {0}.", name);
        }
    }
}
