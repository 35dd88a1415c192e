package FenvoZa;

class ProcedureException extends rse {
}
