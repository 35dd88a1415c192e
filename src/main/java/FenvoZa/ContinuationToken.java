package FenvoZa;

public class ContinuationToken {

	public final String suffix;
	public final String name;
	public final long start;
	public final long end;

	public static ContinuationToken parse(String t) throws HttpException {
		String[] parts = PlatformUtils.split(t, "|");

		if (parts == null)
			parts = new String[] { "", "" };

		String content = parts[0];
		String s = (parts.length > 1) ? parts[1] : "";

		if (PlatformUtils.isBlank(content))
			return new ContinuationToken("", 0, 0, s);

		parts = PlatformUtils.split(content, ",");

		String n = parts[0];
		long st = parts.length > 1 ? PlatformUtils.parseLong(parts[1], -1) : -1;
		long en = parts.length > 2 ? PlatformUtils.parseLong(parts[2], -1) : -1;

		return new ContinuationToken(n, st, en, s);
	}

	public static ContinuationToken create(String fileName, long startPos, long endPos) {
		return new ContinuationToken(fileName, startPos, endPos, PlatformUtils.randomSuffix());
	}

	private ContinuationToken(String n, long st, long en, String s) {
		suffix = s;
		name = n;
		start = st;
		end = en;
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

	public ContinuationToken withFreshSuffix() {
		return new ContinuationToken(name, start, end, PlatformUtils.randomSuffix());
	}

}
