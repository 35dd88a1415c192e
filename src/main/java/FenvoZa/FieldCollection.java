package FenvoZa;

/** The columns of a statement's table, which type the parameters compared or assigned to them. */
public class FieldCollection extends FieldDefList {
}
