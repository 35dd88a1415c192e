package FenvoZa;

/** A provider of a table's data and of the relations it needs (RelationMetadataFilter extends it). */
public class DataProvider {
}
