package FenvoZa;

/** The rows of a property grid: the item shown in a row and its value. */
interface PropertySource {
    Object getItem(int row);

    Object getValue(int row);

    void setValue(int row, Object value);
}
