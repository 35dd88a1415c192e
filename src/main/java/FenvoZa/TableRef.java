package FenvoZa;

/** A table named in a query built in code: TableRef.named("Leads").build(). */
public class TableRef extends TableReference {
    public TableRef(String name) {
        super(null, null, name, null, null);
    }

    public static TableRef named(String name) {
        return new TableRef(name);
    }

    public TableRef build() {
        return this;
    }
}
