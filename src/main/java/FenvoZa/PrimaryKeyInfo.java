package FenvoZa;

/** A primary key column of a table. */
public class PrimaryKeyInfo {
}
