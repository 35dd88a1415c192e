/*
 * Maps plain paths and file: URIs onto local files under a root and serves reads, writes, listings
 * and metadata through java.io.File. Every method passes its path through resolvePath first, so
 * each result depends on how that method maps the input onto the root.
 */
package FenvoZa;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;

public class LocalFileService implements FileService
{
	FileRoot root;
	
	public LocalFileService(FileRoot root)
	{
		this.root = root;
	}
	
	

	@Override
	public String getName(String file)
	{
		file = this.resolvePath(file);
		return new File(file).getName();
	}
	
	@Override
	public long getLastModified(String file) throws HttpException
	{
		file = this.resolvePath(file);
		File tempFile = new File(file);
		if(!PlatformUtils.fileExists(tempFile))
		{
			// A missing file is reported as an HttpException instead of returning a zero
			// timestamp.
			throw new HttpException("file:FileService", "The specified file does not exist.");
		}else
		{
			return tempFile.lastModified();
		}
	}
	
	public String resolvePath(String file)
	{
		String newPath = file;
		boolean parseAsUri = false;
		if(File.separator.equals("\\"))
		{
			parseAsUri = false;
			if(file.startsWith("file:///"))
			{
				newPath = file.substring(8);
			}else if(file.startsWith("file://"))
			{
				newPath = file.substring(7);
			}
		}else
		{
			try
			{
				File tempFile = new File(file);
				// On other systems, the string is parsed as a URI when it starts with file: or
				// when getCanonicalPath throws on it.
				parseAsUri = file.startsWith("file:");
				tempFile.getCanonicalPath();
			}catch(Exception e)
			{
				parseAsUri = true;
			}
		}
		
		if(parseAsUri)
		{
			
			try
			{
				// If URI parsing fails, newPath keeps the earlier string, and root resolution
				// still runs.
				FileUri uri = new FileUri(file);
				newPath = uri.toLocalPath();
			}catch(Exception e)
			{
				// DO NOTHING
			}
		}
		
		newPath = PathUtils.resolve(this.root, newPath);
		return newPath;
	}
	
	@Override
	public InputStream openInput(String file, String option, boolean catchedByClient) throws IOException
	{
		String fullPath = resolvePath(file);
		return new FileInputStream(new File(fullPath));
	}
	
	@Override
	public OutputStream openOutput(String file, String option, boolean catchedByClient) throws IOException
	{
		String fullPath = resolvePath(file);
		boolean append = false;
		// A plus sign in option appends rather than truncates. option must not be null.
		if((option.indexOf('+') >= 0))
		{
			append = true;
		}
		
		// An f in option creates the directories up to the last separator of the resolved path. A
		// path with no separator creates none, and the result of mkdirs is not checked here.
		if(option.indexOf('f') >= 0)
		{
			int pos = fullPath.lastIndexOf(File.separatorChar);
			if(pos != -1)
			{
				String directory = fullPath.substring(0, pos);
				File d = new File(directory);
				d.mkdirs();
			}
		}
		
		return new FileOutputStream(new File(fullPath), append);
	}
	
	@Override
	public FileEntry[] listFiles(String path, String filter, String type) throws IOException, HttpException
	{
		File dir = new File(resolvePath(path));
		String[] fileList = null;
		if(type.equals("file"))
		{
			fileList = dir.list(new FileOnlyFilter(filter));
		}
		else if(type.equals("dir"))
		{
			fileList = dir.list(new DirectoryOnlyFilter(filter));
		}
		else if(type.equals("all") || type.equals(""))
		{
			fileList = dir.list();
		}
		// An unrecognized type, or a path that File.list cannot read as a directory, returns null
		// rather than an empty array.
		if(fileList == null)
		{
			return null;
		}
		
		// Names are sorted in String order, so uppercase names come before lowercase ones.
		Arrays.sort(fileList);
		FileEntry[] fileInfos = new FileEntry[fileList.length];
		for(int i = 0; i < fileList.length; i++)
		{
			fileInfos[i]=new FileEntry();
			fileInfos[i].name=fileList[i];
			
			File subf = new File(resolvePath(path), fileList[i]);
			fileInfos[i].lastModified = subf.lastModified();
			
			fileInfos[i].path = subf.getCanonicalPath();
			// Each entry records its modification time, canonical path, formatted time text and a
			// type of file, dir or unknown. Size is set only for files.
			fileInfos[i].modifiedText = new DateTimeValue(new Date(subf.lastModified())).format("s");
			if(subf.isFile())
			{
				fileInfos[i].type = "file";
				fileInfos[i].size = subf.length();
			}else if(subf.isDirectory())
			{
				fileInfos[i].type = "dir";
			}else
			{
				fileInfos[i].type = "unknown";
			}
		}
		
		return fileInfos;
	}
	
	@Override
	public boolean exists(String path, String name) throws IOException, HttpException
	{
		File f = new File(resolvePath(path), name);
		return PlatformUtils.fileExists(f);
	}
	
	@Override
	public String getType(String path, String name) throws IOException, HttpException
	{
		File f = new File(resolvePath(path), name);
		if(f.isFile())
		{
			return "file";
		}else if(f.isDirectory())
		{
			return "dir";
		}else
		{
			return "unknown";
		}
	}
	
	@Override
	public String getParent(String path) throws IOException, HttpException
	{
		String parent = path;
		File f = new File(resolvePath(path));
		// A path with no parent is returned exactly as given, unresolved. Otherwise the method
		// returns the absolute path of the resolved parent.
		if(f.getParentFile() != null)
		{
			parent = f.getParentFile().getAbsolutePath();
		}
		return parent;
	}
	
	
}
