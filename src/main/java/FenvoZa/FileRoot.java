package FenvoZa;

/// The directory that relative paths of a file service are resolved against.
public class FileRoot
{
	public String path;

	public FileRoot(String path)
	{
		this.path = path;
	}
}
