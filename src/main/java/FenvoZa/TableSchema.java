package FenvoZa;

/** A table definition as the bulk API checks see it. */
public interface TableSchema extends ObjectDescriptor {
}
