package FenvoZa;

/** The request of a procedure, under the name JsonResponseBuilder takes. */
public interface ConnectionSession extends ProcedureRequest {
}
