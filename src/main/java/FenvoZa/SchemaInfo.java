package FenvoZa;

/** A schema of a catalog. */
public class SchemaInfo {
}
