/*
 * Splits a dotted name at its last dot: "sales.dbo.orders" gives schema "sales.dbo" and name
 * "orders", while text with no dot gets a null schema.
 */
package FenvoZa;

/** A name with an optional schema: "schema.name" or "name". */
public class QualifiedName {
    private String schema;
    private final String name;

    public QualifiedName(String text) {
        int dot = text.lastIndexOf('.');
        schema = dot < 0 ? null : text.substring(0, dot);
        name = text.substring(dot + 1);
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getName() {
        return name;
    }
}
