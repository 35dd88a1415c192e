package FenvoZa;

/// One item listed by a file service.
public class FileEntry
{
	public String name;
	public String path;
	public String type;
	public String modifiedText;
	public long lastModified;
	public long size;
}
