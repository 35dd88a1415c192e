package FenvoZa;

import java.io.File;

/// Accepts the directories whose names match a wildcard pattern (* and ?).
class DirectoryOnlyFilter extends FileOnlyFilter
{
	public DirectoryOnlyFilter(String filter)
	{
		super(filter);
	}

	@Override
	protected boolean isWanted(File f)
	{
		return f.isDirectory();
	}
}
