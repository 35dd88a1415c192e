/*
 * Wraps a JDK MessageDigest or Mac: init or initHmac picks the engine, update or updateHmac feeds
 * bytes, and the call with last set to true stores the single result field that getDigest or
 * getHmacResult returns.
 */
package FenvoZa;

import java.security.MessageDigest;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A hash ("MD5", "SHA1", "SHA256", ...) or HMAC ("hmacsha256", ...) on the JDK. An update with last = true ends the
 * message and keeps its result; reset() keeps the HMAC key.
 */
class HashAlgorithm
{
	private MessageDigest md;
	private Mac mac;
	private byte[] result;

	void init(String name) throws CryptoException
	{
		try
		{
			// Rewrites the name so SHA1 or sha256 become SHA-1 or SHA-256, while MD5 passes
			// through unchanged.
			md = MessageDigest.getInstance(name.toUpperCase().replaceFirst("^SHA-?(\\d)", "SHA-$1"));
		}
		catch (Exception e)
		{
			throw new CryptoException("Unsupported hash algorithm: " + name);
		}
	}

	void initHmac(String name, byte[] key) throws CryptoException
	{
		try
		{
			// Drops the first four characters and the dashes, so hmacsha-256 becomes HmacSHA256.
			mac = Mac.getInstance("Hmac" + name.substring(4).toUpperCase().replace("-", ""));
			mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
		}
		catch (Exception e)
		{
			throw new CryptoException("Unsupported HMAC algorithm or key: " + name);
		}
	}

	void reset()
	{
		if (md != null)
			md.reset();
		if (mac != null)
			mac.reset();
	}

	int getSize()
	{
		return md.getDigestLength();
	}

	void update(byte[] data, int offset, int length, boolean last)
	{
		md.update(data, offset, length);
		if (last)
			result = md.digest();
	}

	void update(byte[] data, boolean last)
	{
		update(data, 0, data.length, last);
	}

	byte[] getDigest()
	{
		return result;
	}

	int getHmacSize()
	{
		return mac.getMacLength();
	}

	void updateHmac(byte[] data, boolean last)
	{
		mac.update(data);
		if (last)
			result = mac.doFinal();
	}

	byte[] getHmacResult()
	{
		return result;
	}
}
