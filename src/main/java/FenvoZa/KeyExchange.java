package FenvoZa;

import java.math.BigInteger;

/**
 * A key share of a TLS group: our share (encapsulate), the peer's (setPeerKey) and the shared secret (getKeyMaterial).
 */
abstract class KeyExchange
{
	protected int groupId;

	public abstract byte[] encapsulate();

	public abstract byte[] getSharedSecret();

	public abstract void setPrime(BigInteger key);

	public abstract void setGenerator(BigInteger key);

	public abstract void computeKeys();

	public abstract byte[] decapsulate();

	public abstract byte[] getKeyMaterial();

	public abstract void setPeerKey(byte[] key);
}
