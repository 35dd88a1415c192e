/*
 * A TableDef that metadata loaders fill in through TableInfoBuilder. The builder starts from one
 * unnamed TABLE and sets its name, type and properties on that same instance.
 */
package FenvoZa;

/** A table definition made by a metadata loader. */
public class TableInfo extends TableDef {
    public TableInfo(String name, String type) {
        super(name, type);
    }

    public static class TableInfoBuilder {
        private final TableInfo table = new TableInfo(null, "TABLE");

        public TableInfoBuilder name(String name) {
            table.name = name;
            return this;
        }

        public TableInfoBuilder type(String type) {
            table.type = type;
            return this;
        }

        public TableInfoBuilder description(String description) {
            return property("description", description);
        }

        public TableInfoBuilder property(String key, String value) {
            // A null value adds no key, so a missing description leaves getDescription to fall
            // back to "desc".
            if (value != null) {
                table.properties.put(key, value);
            }
            return this;
        }

        public TableInfo build() {
            // Each call returns the same instance, so builder calls made after build() change a
            // table already handed out.
            return table;
        }
    }
}
