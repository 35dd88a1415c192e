package FenvoZa;

/**
 * Border.
 */
class jgd {
    /**
     * No border.
     */
    public static final jgd Empty = new jgd();
}
