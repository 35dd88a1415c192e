package FenvoZa;

/**
 * Font.
 */
class cpb {
}
