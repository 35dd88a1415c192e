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
    public cpb font;
    /**
     * Top border.
     */
    public jgd topBorder = jgd.Empty;
    /**
     * Bottom border.
     */
    public jgd bottomBorder = jgd.Empty;
    /**
     * Left Border.
     */
    public jgd leftBorder = jgd.Empty;
    /**
     * Right border.
     */
    public jgd rightBorder = jgd.Empty;
    /**
     * Reset borders.
     */
    public void resetBorders() {
	topBorder = jgd.Empty;
	bottomBorder = jgd.Empty;
	leftBorder = jgd.Empty;
	rightBorder = jgd.Empty;
    }
}
