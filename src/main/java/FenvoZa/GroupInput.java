package FenvoZa;

/** The input of a grouping: the field at a table and column position (-1: the grouped result). */
public interface GroupInput {
    FieldDef getFieldDef(int table, int column);
}
