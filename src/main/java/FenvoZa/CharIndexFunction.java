package FenvoZa;

import java.sql.Types;

/**
 * This class represents the CHARINDEX function.
 */
public class CharIndexFunction extends StringFunctionBase {
	public CharIndexFunction() {
		super("CHARINDEX", Types.INTEGER, 2, 3);
	}

	/**
	 * Finds the first argument within the second, starting at the optional third.
	 * Returns null if either of the first two arguments is null, and -1 if either
	 * of them is empty or the start lies past the end of the searched string.
	 */
	@Override
	public Object evaluate(EvaluationContext rt, Object[] params) throws Exception {
		// Validates the argument count first. The class is built with 2 to 3 arguments, so
		// params[0] and params[1] always exist here.
		checkArguments(params);
		if (isNull(params[0]) || isNull(params[1]))
			return null;
		// The argument order is reversed: the second argument is searched, the first is what is
		// searched for.
		String haystack = converter.asString(params[1], null);
		String needle = converter.asString(params[0], null);
		if (haystack.length() == 0 || needle.length() == 0)
			return -1;
			
		int offset = 0;
		if (params.length > 2) {
			// A start that does not parse falls back to 0, and a negative start is raised to 0. A
			// start equal to the length is still searched.
			offset = PlatformUtils.parseInt(converter.asString(params[2], null), 0);
			offset = Math.max(offset, 0);
			if (offset > haystack.length())
				return -1;
		}
		
		return StringSearch.indexOf(rt.getCollation(),
                haystack, needle, offset);
	}
}
