package FenvoZa;

/** A foreign key of a table (Marketo tables have none). */
public class ForeignKeyInfo {
}
