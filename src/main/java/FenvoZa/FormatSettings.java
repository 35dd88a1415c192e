package FenvoZa;

/**
 * Formatting settings: headers, font and borders.
 */
class FormatSettings {
    /**
     * Headers
     */
    public String[] headers;
    /**
     * True - auto fit column width.
     */
    public boolean autoFit;

    /**
     * True - expand/hide columns.
     */
    public boolean hidden;

    /**
     * Font.
     */
    public CellFont font;
    /**
     * Top border.
     */
    public CellBorder topBorder = CellBorder.Empty;
    /**
     * Bottom border.
     */
    public CellBorder bottomBorder = CellBorder.Empty;
    /**
     * Left Border.
     */
    public CellBorder leftBorder = CellBorder.Empty;
    /**
     * Right border.
     */
    public CellBorder rightBorder = CellBorder.Empty;
    /**
     * Reset borders.
     */
    public void resetBorders() {
	// Restores the Empty defaults the borders start with; headers, font and the flags are left as
	// they are.
	topBorder = CellBorder.Empty;
	bottomBorder = CellBorder.Empty;
	leftBorder = CellBorder.Empty;
	rightBorder = CellBorder.Empty;
    }
}
