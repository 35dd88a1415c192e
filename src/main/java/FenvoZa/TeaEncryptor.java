package FenvoZa;

/**
 * The TEA encryptor (32 rounds) in a chaining mode.
 */
class TeaEncryptor extends BlockCipherStream {

    TeaEncryptor(byte[] key, byte[] iv, int mode, int padding, int blockBytes, int feedbackBits)
    throws CryptoException {
        super(checkKey(key), iv, mode, padding, 32, 0, feedbackBits);
    }

    /**
     * Only 16-byte keys are accepted, and null gets the same error. The check runs inside the
     * super call, so the base constructor never sees a bad key.
     */
    static byte[] checkKey(byte[] key) throws CryptoException {
        if (key == null || key.length != 16) {
            throw new CryptoException("Specified key is not a valid size for this algorithm.");
        }
        return key;
    }
}
