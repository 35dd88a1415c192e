package FenvoZa;

/** What the catalog knows of a key (a SlicingMode when it limits the slices of the key's values). */
public interface KeyCatalog {
    /**
     * The result is untyped; a caller has to test it for SlicingMode.
     */
    Object lookup(Object key);
}
