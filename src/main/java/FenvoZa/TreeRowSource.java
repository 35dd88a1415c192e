package FenvoZa;

/** The item shown in a row of a tree. */
interface TreeRowSource {
    Object getRowItem(int row);
}
