package FenvoZa;

/**
 * Any caller may overwrite entries or replace either array.
 */
class Tables {
    
    /**
     * Sixteen entries, zero on construction.
     */
    public int[] primary = new int[16];
    
    /**
     * Also sixteen entries, zero-filled.
     */
    public int[] secondary = new int[16];

}
