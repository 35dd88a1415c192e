package FenvoZa;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;

public class ConnectionOptions
{
    /** Resumable=true: a failed segment does not cancel the other segments of a download. */
    public static boolean isResumable(SessionProperties props)
    {
        return Settings.toBoolean(props.getProperty("Resumable"), false);
    }

    public static FileSystem getFileSystem(DriverSession session)
    {
        return FileSystems.getDefault();
    }
}
