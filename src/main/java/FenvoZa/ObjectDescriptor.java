package FenvoZa;

/** A table or view definition as the metadata files read it. */
public interface ObjectDescriptor extends Attributes {
    String getName();

    String getType();

    default String getTableName() {
        return getName();
    }
}
