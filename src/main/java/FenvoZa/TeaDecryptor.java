package FenvoZa;

/**
 * The TEA decryptor (32 rounds) in a chaining mode.
 */
class TeaDecryptor extends TeaEncryptor {

    TeaDecryptor(byte[] key, byte[] iv, int mode, int padding, int blockBytes, int feedbackBits)
    throws CryptoException {
        super(key, iv, mode, padding, blockBytes, feedbackBits);
        // Switches the shared encryptor state to the decrypting direction once the super
        // constructor has set it up.
        init(false);
    }
}
