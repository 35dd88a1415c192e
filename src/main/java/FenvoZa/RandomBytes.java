package FenvoZa;

import java.security.SecureRandom;

/**
 * Secure random bytes for keys and IVs.
 */
public class RandomBytes
{
	private static final SecureRandom RANDOM = new SecureRandom();

	public static byte[] next(int count)
	{
		byte[] b = new byte[count];
		RANDOM.nextBytes(b);
		return b;
	}
}
