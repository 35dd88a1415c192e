package FenvoZa;

/** A procedure of a schema. */
public class ProcedureInfo {
}
