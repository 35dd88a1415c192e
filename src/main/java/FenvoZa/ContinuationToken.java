/*
 * A continuation token in the text form "name,start,end|suffix". parse reads it, create and
 * withFreshSuffix build it with a new suffix from randomSuffix, and toIteratorString gives an
 * "ITERATOR|" form without the suffix.
 */
package FenvoZa;

public class ContinuationToken {

	public final String suffix;
	public final String name;
	public final long start;
	public final long end;

	/**
	 * For example, "a.csv,0,512|x" gives name a.csv, start 0, end 512 and suffix x. Text after a
	 * second "|" is ignored.
	 */
	public static ContinuationToken parse(String token) throws HttpException {
		String[] parts = PlatformUtils.split(token, "|");

		if (parts == null)
			parts = new String[] { "", "" };

		String content = parts[0];
		String suffix = (parts.length > 1) ? parts[1] : "";

		// Blank content yields an empty name with start and end 0, not -1.
		if (PlatformUtils.isBlank(content))
			return new ContinuationToken("", 0, 0, suffix);

		parts = PlatformUtils.split(content, ",");

		String name = parts[0];
		// A missing or unparseable position becomes -1, so "a.csv" alone gives start -1 and end
		// -1.
		long start = parts.length > 1 ? PlatformUtils.parseLong(parts[1], -1) : -1;
		long end = parts.length > 2 ? PlatformUtils.parseLong(parts[2], -1) : -1;

		return new ContinuationToken(name, start, end, suffix);
	}

	public static ContinuationToken create(String fileName, long startPos, long endPos) {
		return new ContinuationToken(fileName, startPos, endPos, PlatformUtils.randomSuffix());
	}

	private ContinuationToken(String name, long start, long end, String suffix) {
		this.suffix = suffix;
		this.name = name;
		this.start = start;
		this.end = end;
	}

	@Override
	public String toString() {
		return encodeBody() + "|" + suffix;
	}

	private String encodeBody() {
		return name + "," + PlatformUtils.longToString(start) + "," + PlatformUtils.longToString(end);
	}

	public String toIteratorString() {
		return "ITERATOR|" + encodeBody();
	}

	/**
	 * Keeps the same file and range but replaces the suffix, so the text form changes while the
	 * position stays.
	 */
	public ContinuationToken withFreshSuffix() {
		return new ContinuationToken(name, start, end, PlatformUtils.randomSuffix());
	}

}
