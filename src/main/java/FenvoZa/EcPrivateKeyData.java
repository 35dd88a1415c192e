package FenvoZa;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;

/** An EC private key (and its public key, if known) as EcPublicKeyEncoder writes it. */
class EcPrivateKeyData
{
	/** The private scalar, as many octets as the field. */
	byte[] privateValue;
	private final ECPrivateKey key;
	private final ECPublicKey pub;

	EcPrivateKeyData(ECPrivateKey key, ECPublicKey pub)
	{
		this.key = key;
		this.pub = pub;
		privateValue = fixed(key.getS(), size());
	}

	private int size()
	{
		return (key.getParams().getCurve().getField().getFieldSize() + 7) / 8;
	}

	private static byte[] fixed(BigInteger v, int n)
	{
		byte[] b = v.toByteArray(), r = new byte[n];
		int len = Math.min(b.length, n);
		System.arraycopy(b, b.length - len, r, n - len, len);
		return r;
	}

	/** The curve's object identifier. */
	String curveOid()
	{
		try
		{
			AlgorithmParameters p = AlgorithmParameters.getInstance("EC");
			p.init(key.getParams());
			return p.getParameterSpec(ECGenParameterSpec.class).getName();
		}
		catch (Exception e)
		{
			throw new EncodingException(446, "Unknown EC curve: " + ProtocolException.describe(e));
		}
	}

	boolean hasPublicKey()
	{
		return pub != null;
	}

	/** The public point, 04|X|Y, or 02/03|X when compressed. */
	byte[] publicPoint(boolean compressed)
	{
		int n = size();
		byte[] x = fixed(pub.getW().getAffineX(), n), y = fixed(pub.getW().getAffineY(), n);
		byte[] r = new byte[compressed ? n + 1 : 2 * n + 1];
		r[0] = (byte) (compressed ? 2 + (y[n - 1] & 1) : 4);
		System.arraycopy(x, 0, r, 1, n);
		if (!compressed)
			System.arraycopy(y, 0, r, n + 1, n);
		return r;
	}
}
