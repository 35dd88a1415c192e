package FenvoZa;

/**
 * Font.
 */
class CellFont {
}
