package FenvoZa;

/**
 * A symmetric algorithm (the SymmetricCipher shape): i legal key sizes, h legal block sizes, d_2 block bits,
 * e feedback bits, c key bits, j mode, k padding.
 */
public abstract class cbb {

    protected vza[] i, h;
    protected int d_2, e, c, j, k;
    private byte[] key, iv;

    public abstract void a() throws cma;

    public abstract void b() throws cma;

    public abstract lsa b(byte[] key, byte[] iv) throws cma;

    public abstract lsa a(byte[] key, byte[] iv) throws cma;

    public void c(byte[] value) throws cma {
        if (!KeySizeRange.isLegal(i, value.length * 8)) {
            throw new cma("Specified key is not a valid size for this algorithm.");
        }
        key = value.clone();
        c = value.length * 8;
    }

    public void b(byte[] value) throws cma {
        if (value.length * 8 != d_2) {
            throw new cma("Specified initialization vector (IV) does not match the block size for this algorithm.");
        }
        iv = value.clone();
    }
}
