/*
 * Thin wrappers that convert between strings and UTF-8 or ASCII bytes, check for null or empty
 * text, and split text through StringUtil.
 */
package FenvoZa;

import java.nio.charset.StandardCharsets;

/** Text and byte helpers of the TLS code. */
class Bytes
{
	static String[] split(String s, String sep)
	{
		return split(s, sep, false, false);
	}

	/**
	 * keepEmpty is passed inverted as StringUtil.split's last argument; the two-argument form
	 * passes trim false and keepEmpty false.
	 */
	static String[] split(String s, String sep, boolean trim, boolean keepEmpty)
	{
		return StringUtil.split(s, trim, sep, !keepEmpty);
	}

	static byte[] toBytes(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static byte[] toAsciiBytes(String s)
	{
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	static String toAscii(byte[] b)
	{
		// Bytes outside ASCII decode to the Unicode replacement character instead of failing.
		return new String(b, StandardCharsets.US_ASCII);
	}

	static boolean isNullOrEmpty(String s)
	{
		return s == null || s.isEmpty();
	}
}
