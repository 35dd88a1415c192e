package FenvoZa;

/**
 * Border.
 */
class CellBorder {
    /**
     * No border.
     */
    public static final CellBorder Empty = new CellBorder();
}
