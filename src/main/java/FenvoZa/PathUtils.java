package FenvoZa;

import java.io.File;

class PathUtils
{
	/// Joins a relative path to the root; absolute paths are kept as they are.
	public static String resolve(FileRoot root, String path)
	{
		if(path == null)
			path = "";
		if(root == null || root.path == null || root.path.length() == 0 || new File(path).isAbsolute())
			return path;
		return new File(root.path, path).getPath();
	}
}
