/*
 * Performs a key-encapsulation exchange whose role depends on whether generateKeyPair has run. The
 * key-pair holder hands out its public key from encapsulate and later decapsulates the peer's
 * ciphertext, which arrives through setPeerKey. The other side receives the public key through
 * setPeerKey, and its encapsulate returns the ciphertext to send. setGroup or setParamSize must
 * come before generateKeyPair.
 */
package FenvoZa;

import java.math.BigInteger;

class MlKemKeyExchange extends KeyExchange
{
	private int paramSize = 0;
	private byte[] privateKey = null;
	private byte[] publicKey = null;
	private byte[] ciphertext = null;
	private byte[] encapsulation = null;

	@Override
	public byte[] encapsulate()
	{
		if (this.hasPrivateKey())
		{
			return this.publicKey;
		}
		else
		{
			try
			{
				// The first element goes to the peer; the second is kept as this side's shared
				// secret, which decapsulate and getSharedSecret later return.
				byte[][] result = AeadEngine.encapsulate(this.publicKey);
				this.encapsulation = result[1];
				return result[0];
			}
			catch (CryptoException e)
			{
				throw new ProtocolException(e);
			}
		}
	}

	@Override
    public byte[] getSharedSecret()
	{
		return this.decapsulate();
	}

	@Override
	public void setPrime(BigInteger key)
	{
	}

	@Override
	public void setGenerator(BigInteger key)
	{
	}

	@Override
	public void computeKeys()
	{
	}

	@Override
    public byte[] decapsulate()
	{
		if (this.hasPrivateKey())
		{
			try
			{
				return AeadEngine.decapsulate(this.privateKey, this.ciphertext);
			}
			catch (CryptoException e)
			{
				throw new ProtocolException(e);
			}
		}
		else
		{
			return this.encapsulation;
		}
	}
	
	@Override
    public byte[] getKeyMaterial()
	{
		return this.decapsulate();
	}

	@Override
	public void setPeerKey(byte[] pubkey)
	{
		if (this.hasPrivateKey())
		{
			this.ciphertext = pubkey;
		}
		else
		{
			this.publicKey = pubkey;
		}
	}

	public void setParamSize(int paramSize)
	{
		this.paramSize = paramSize;
	}

	public void setGroup(int group)
	{
		// Maps group ids 0x200, 0x201 and 0x202 to parameter sizes 512, 768 and 1024; any other id
		// throws and leaves groupId unchanged.
		if (group == 0x200)
		{
			this.paramSize = 512;
		}
		else if (group == 0x201)
		{
			this.paramSize = 768;
		}
		else if (group == 0x202)
		{
			this.paramSize = 1024;
		}
		else
		{
			throw new ProtocolException("Unknown ML-KEM group id.");
		}
		this.groupId = group;
	}

	public void generateKeyPair() throws CryptoException
	{
		byte[][] result = AeadEngine.generateKeyPair(this.paramSize);
		privateKey = result[0];
		publicKey = result[1];
	}

	public boolean hasPrivateKey()
	{
		return privateKey != null;
	}
}
