package FenvoZa;

import java.math.BigInteger;

/**
 * A Diffie-Hellman style key share under its own names; the KeyExchange calls map onto them.
 */
abstract class KeyAgreementBase extends KeyExchange {

    protected int secretBits;

    protected int tlsCurveId;

    public abstract byte[] getPublicPoint();

    public abstract byte[] getEncodedPoint();

    public abstract void setPrivateValue(BigInteger prv);

    public abstract void setPeerValue(BigInteger peer);

    public abstract void reset();

    public abstract void initialize(int alg) throws CryptoException;

    public abstract byte[] computeSecret();

    public abstract byte[] getSecret();

    public abstract void setSecret(byte[] value);

    /**
     * encapsulate hands out the public point; decapsulate computes the secret from the values set
     * before.
     */
    public byte[] encapsulate() {
        return getPublicPoint();
    }

    public byte[] getSharedSecret() {
        return getSecret();
    }

    /**
     * setPrime feeds the private value and setGenerator the peer value; callers of the KeyExchange
     * names get this mapping, not a prime or generator.
     */
    public void setPrime(BigInteger key) {
        setPrivateValue(key);
    }

    public void setGenerator(BigInteger key) {
        setPeerValue(key);
    }

    /**
     * computeKeys only resets; no secret is computed until decapsulate.
     */
    public void computeKeys() {
        reset();
    }

    public byte[] decapsulate() {
        return computeSecret();
    }

    public byte[] getKeyMaterial() {
        return getSecret();
    }

    /**
     * The bytes become the secret itself, which getSharedSecret and getKeyMaterial then return as
     * is.
     */
    public void setPeerKey(byte[] key) {
        setSecret(key);
    }
}
