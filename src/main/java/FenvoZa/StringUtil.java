package FenvoZa;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class StringUtil
{
	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	public static boolean isNullOrEmpty(String s)
	{
		return isEmpty(s);
	}

	public static String defaultIfEmpty(String s, String def)
	{
		return isEmpty(s) ? def : s;
	}

	public static String normalize(String s)
	{
		return s == null ? "" : s;
	}

	public static boolean areEqual(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	public static boolean equalsIgnoreCase(String a, String b)
	{
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean sameText(String a, String b)
	{
		return equalsIgnoreCase(a, b);
	}

	public static boolean matches(String a, String b)
	{
		return equalsIgnoreCase(a, b);
	}

	public static boolean toBoolean(String s, boolean def)
	{
		if (isEmpty(s))
			return def;
		// Only the four words true, yes, on and 1 give true, after trimming and ignoring case. Any
		// other non-empty text, such as "no" or "maybe", gives false rather than def.
		s = s.trim().toLowerCase();
		return s.equals("true") || s.equals("yes") || s.equals("on") || s.equals("1");
	}

	public static int parseInt(String s)
	{
		// Trimming lets " 42 " parse. Null throws NullPointerException, and text that is not a
		// number throws NumberFormatException.
		return Integer.parseInt(s.trim());
	}

	public static String substring(String s, int start, int end)
	{
		return s.substring(start, end);
	}

	public static String trimEnd(String s, char[] chars)
	{
		int end = s.length();
		// Strips trailing characters found in chars. For example, "a.,," with {'.', ','} gives
		// "a", and text made only of those characters gives "".
		while (end > 0 && new String(chars).indexOf(s.charAt(end - 1)) >= 0)
			end--;
		return s.substring(0, end);
	}

	public static String[] split(String s, boolean trim, String sep, boolean dropEmpty)
	{
		List<String> parts = new ArrayList<String>();
		if (s == null)
			return new String[0];
		// Pattern.quote makes sep literal, so "." or "|" split as written. The -1 limit keeps
		// trailing empty parts: "a,,b," yields "a", "", "b", "" unless dropEmpty.
		for (String part : s.split(Pattern.quote(sep), -1))
		{
			if (trim)
				part = part.trim();
			if (!dropEmpty || part.length() > 0)
				parts.add(part);
		}
		return parts.toArray(new String[0]);
	}

	public static String[] keysOf(Map<String, ?> map)
	{
		return map.keySet().toArray(new String[0]);
	}

	// "{0}", "{1}"... replaced by the arguments' text
	public static String format(String pattern, Object... args)
	{
		// Placeholders are replaced in index order, so an argument whose text contains "{1}" is
		// itself replaced by a later argument. A null argument becomes "null".
		for (int i = 0; i < args.length; i++)
			pattern = pattern.replace("{" + i + "}", String.valueOf(args[i]));
		return pattern;
	}

	public static String getMessage(Throwable e)
	{
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	/** A message made fit for one output value: line breaks become spaces. */
	public static String toSingleLine(String s)
	{
		// Each run of line breaks, together with the blanks around it, becomes one space: "a \r\n
		// b" gives "a b".
		return s == null ? null : s.replaceAll("\\s*[\\r\\n]+\\s*", " ").trim();
	}

	public static String randomId()
	{
		// Clearing the sign bit keeps the hex free of a minus sign, at most 16 digits.
		return Long.toHexString(new SecureRandom().nextLong() & Long.MAX_VALUE);
	}

	// bytes <-> text, one char per byte so binary data survives
	public static byte[] toBytes(String s)
	{
		// ISO-8859-1 maps each byte 0 to 255 to the char of the same code, so
		// toBytes(fromBytes(b)) returns the same bytes.
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.ISO_8859_1);
	}

	public static String fromBytes(byte[] b)
	{
		return b == null ? "" : new String(b, StandardCharsets.ISO_8859_1);
	}

	public static String toText(byte[] b)
	{
		return fromBytes(b);
	}

	public static String asText(byte[] b)
	{
		return fromBytes(b);
	}

	public static String bytesToString(byte[] b)
	{
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x & 0xFF));
		return sb.toString();
	}

	public static byte[] copy(byte[] b)
	{
		return b == null ? null : b.clone();
	}

	public static byte[] copyRange(byte[] b, int start, int length)
	{
		// If start + length runs past the end, the copy is padded with zeros. A start beyond the
		// array throws.
		return Arrays.copyOfRange(b, start, start + length);
	}

	public static void clear(byte[] b)
	{
		if (b != null)
			Arrays.fill(b, (byte) 0);
	}

	public static boolean bytesEqual(byte[] a, byte[] b)
	{
		return Arrays.equals(a, b);
	}

	public static boolean equalBytes(byte[] a, byte[] b)
	{
		return Arrays.equals(a, b);
	}

	// big-endian
	public static byte[] longToBytes(long v, int len)
	{
		byte[] b = new byte[len];
		// The lowest byte goes last. For example, longToBytes(0x0102, 4) gives 00 00 01 02. A len
		// below 8 drops the high bytes, and above 8 pads zeros in front.
		for (int i = len - 1; i >= 0; i--, v >>>= 8)
			b[i] = (byte) v;
		return b;
	}

	public static byte[] intToBytes(int v)
	{
		// Sign extension does not matter here because only the low four bytes are kept: -1 gives
		// FF FF FF FF.
		return longToBytes(v, 4);
	}

	public static long bytesToLong(byte[] b, int off, int len)
	{
		long v = 0;
		for (int i = 0; i < len; i++)
			v = (v << 8) | (b[off + i] & 0xFF);
		return v;
	}

	public static byte[] decodeBase64(String s)
	{
		// The MIME decoder skips line breaks and other characters outside the alphabet, so a PEM
		// body decodes as it is.
		return Base64.getMimeDecoder().decode(s);
	}

	public static String toPem(byte[] data, String label)
	{
		// Lines are 64 characters ending in CRLF. The encoder adds no break after the last line,
		// so one is added here, except for empty data, where END directly follows BEGIN.
		return "-----BEGIN " + label + "-----\r\n"
			+ Base64.getMimeEncoder(64, new byte[] { '\r', '\n' }).encodeToString(data)
			+ (data.length > 0 ? "\r\n" : "") + "-----END " + label + "-----\r\n";
	}
}
