/*
 * Derives a requested number of bytes by hashing the seed with a 4-byte big-endian block counter
 * and concatenating the digests, truncating the last one. The digest algorithm is chosen by name,
 * defaults to SHA1 and cannot be set to null.
 */
package FenvoZa;

public class DigestKdfGenerator extends DerivationFunction {

    private String digestName = "SHA1";

    public void setDigestName(String value) throws Exception {
        if (value == null) {
            throw new ArgumentNullException("value");
        }
        digestName = value;
    }

    public byte[] generateBytes(byte[] rgbSeed, int cbReturn) throws CryptoException {
        if (rgbSeed == null) {
            throw new ArgumentNullException("rgbSeed");
        }
        if (cbReturn < 0) {
            throw new IndexOutOfBoundsException("Argument cannot be negative (cbReturn).");
        }
        byte[] output = new byte[cbReturn];
        Digest digest = DigestUtil.getDigest(digestName);
        byte[] counter = new byte[4];
        // Bytes per block: with a 160-bit digest, count is 20, so cbReturn 50 runs blocks at i=0,
        // 20 and 40 with counters 0, 1 and 2, copying 20, 20 and 10 bytes.
        int count = (DigestUtil.getDigestSize(digest) / 8);
        int k = 0;
        for (int i = 0; i < cbReturn; i += count) {
            counter[0] = (byte) (k >> 24);
            counter[1] = (byte) (k >> 16);
            counter[2] = (byte) (k >> 8);
            counter[3] = (byte) (k);

            byte[] entropy = new byte[rgbSeed.length];

            digest.process(rgbSeed, 0, rgbSeed.length, entropy, 0);
            digest.update(counter, 0, 4);
            byte[] hash = DigestUtil.doFinal(digest);
            if (count <= cbReturn - i) {
                System.arraycopy(hash, 0, output, i, count);
            } else {
                System.arraycopy(hash, 0, output, i, cbReturn - i);
            }
            // Reset so the next block hashes the seed afresh instead of continuing the previous
            // state.
            digest.reset();
            k++;
        }
        return output;
    }
}
