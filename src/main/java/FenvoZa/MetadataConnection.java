package FenvoZa;

/** A cache table of the metadata cache, by name. */
public class MetadataConnection extends TableReference {
    public MetadataConnection(String name) {
        super(name, null);
    }
}
