package FenvoZa;

/** The column descriptions of a table (ServerContext.getColumnMetadata). */
public interface FieldDescriptors {
}
