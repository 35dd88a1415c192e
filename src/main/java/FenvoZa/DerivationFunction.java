package FenvoZa;

/**
 * A key or mask derivation function.
 */
public abstract class DerivationFunction {

    public abstract byte[] generateBytes(byte[] seed, int count) throws CryptoException;
}
