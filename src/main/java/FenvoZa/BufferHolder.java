/*
 * Bundles a fresh BufferHeader with sixteen int slots, both publicly reassignable.
 */
package FenvoZa;

class BufferHolder {

    public BufferHeader header = new BufferHeader();
    /**
     * Java zero-fills all sixteen slots on construction.
     */
    public int[] slots = new int[16];
}
