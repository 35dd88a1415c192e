package FenvoZa;

/** The result columns of a procedure (ParameterList), under the name StoredProcedure uses. */
public class yfd extends ParameterList {
}
