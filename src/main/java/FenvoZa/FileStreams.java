/*
 * Opens an output stream on a path of a given file system and wraps any IOException with a message
 * naming the path.
 */
package FenvoZa;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class FileStreams
{
    /** Mode 2 creates or truncates the file; any other mode appends to it. */
    public static OutputStream openOutputStream(FileSystem fs, String path, int mode) throws HttpException
    {
        try
        {
            // CREATE makes a missing file in both modes; mode 1 on an existing file adds bytes
            // after its end.
            return Files.newOutputStream(fs.getPath(path), StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                    mode == 2 ? StandardOpenOption.TRUNCATE_EXISTING : StandardOpenOption.APPEND);
        }
        catch (IOException e)
        {
            throw ExceptionUtils.wrap(e, Messages.format("Cannot open the file [{0}]: {1}", path,
                Settings.getMessage(e)));
        }
    }
}
