package FenvoZa;

/** The parameters of a procedure (ParameterList), under the name StoredProcedure uses. */
public class pqb extends ParameterList {
}
