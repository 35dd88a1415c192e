package FenvoZa;

/** Expressions under the name ColumnsMetaData uses. */
public class Conditions extends Expressions {
}
