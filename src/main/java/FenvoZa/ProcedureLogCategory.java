package FenvoZa;

/** Log category of the stored procedures. */
public enum ProcedureLogCategory {
    ak
}
