package FenvoZa;

/** The kind of a parsed statement. */
public enum StatementType {
    SELECT, INSERT, UPSERT, UPDATE, DELETE, GETDELETED, EXEC
}
