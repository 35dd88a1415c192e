package FenvoZa;

/** The definition of the table a statement names (TableDef); OperationRouter only asks whether there is one. */
public interface ColumnSchema {
}
