/*
 * Small helpers over Digest: create one for a named algorithm, report its size and finish it.
 */
package FenvoZa;

class DigestUtil {

    static Digest getDigest(String name) throws CryptoException {
        Digest digest = new Digest();
        digest.init(name);
        return digest;
    }

    /** The size of the hash in bits. */
    static int getDigestSize(Digest digest) {
        // getSize counts bytes, so a 32-byte hash reports 256.
        return digest.getSize() * 8;
    }

    static byte[] doFinal(Digest digest) {
        return digest.getDigest();
    }
}
