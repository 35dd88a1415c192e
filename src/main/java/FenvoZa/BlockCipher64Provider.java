/*
 * Supplies a 64-bit block cipher: keys are 128 bits only, block sizes start at 64 bits and grow in
 * 32-bit steps, and 64 bits is the default. Random keys and IVs are sized from the current key and
 * block sizes. The encryptor and decryptor receive the block size in bytes (8 by default) but the
 * feedback size in bits.
 */
package FenvoZa;

public class BlockCipher64Provider extends SymmetricCipher {

    public BlockCipher64Provider() {
        this.legalKeySizes = new KeySizeRange[]{
                new KeySizeRange(128, 128, 0)
            };
        this.legalBlockSizes = new KeySizeRange[]{
                new KeySizeRange(64, 2147483615, 32)
            };
        this.blockSizeBits = 64;
        this.feedbackSizeBits = 64;
        this.keySizeBits = 128;
        this.mode = 1;
        this.padding = 1;
    }

    @Override
    public void initKey() throws CryptoException {
        // Draws keySizeBits / 8 random bytes, so 16 for the 128-bit key.
        this.setKey(RandomBytes.next(this.keySizeBits / 8));
    }

    @Override
    public void initIv() throws CryptoException {
        this.setIv(RandomBytes.next(this.blockSizeBits / 8));
    }

    @Override
    public CipherTransform createDecryptor(byte[] key, byte[] iv)
    throws CryptoException {
        return new TeaDecryptor(
            key, iv, this.mode, this.padding, this.blockSizeBits / 8, this.feedbackSizeBits);
    }

    @Override
    public CipherTransform createEncryptor(byte[] key, byte[] iv)
    throws CryptoException {
        return new TeaEncryptor(key, iv, this.mode, this.padding, this.blockSizeBits / 8, this.feedbackSizeBits);
    }
}
