/*
 * Accepts a directory entry when its whole name matches a * and ? wildcard pattern and isWanted,
 * here a plain-file test, agrees.
 */
package FenvoZa;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/// Accepts the plain files whose names match a wildcard pattern (* and ?).
class FileOnlyFilter implements FilenameFilter
{
	private final Pattern pattern;

	public FileOnlyFilter(String filter)
	{
		// Null or empty means *, so every name matches.
		String p = filter == null || filter.length() == 0 ? "*" : filter;
		pattern = Pattern.compile(("\\Q" + p + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"));
	}

	protected boolean isWanted(File f)
	{
		return f.isFile();
	}

	public boolean accept(File dir, String name)
	{
		return pattern.matcher(name).matches() && isWanted(new File(dir, name));
	}
}
