package FenvoZa;

/** The parameters and result columns of a prepared statement. */
public class StatementMetadata {
}
