/*
 * Writes a segmented download into a local file. The constructor creates missing parent folders
 * and opens the file truncated. Each segment gets a stream that writes at its own absolute offset
 * in the shared channel, and finish closes the channel once the base class has finished.
 */
package FenvoZa;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/** A segmented download into a file: each segment writes straight at its own offset. */
public class FileSegmentedDownload extends StreamSegmentedDownload
{
    private final FileChannel file;

    public FileSegmentedDownload(DriverSession session, String uri, String filePath, long length, int segSize,
        int threads) throws HttpException
    {
        // The base gets no target stream; openSegmentStream supplies where segment bytes go.
        super(session, uri, null, length, segSize, threads);
        prepareTargetFile(filePath);
        try
        {
            file = FileChannel.open(Paths.get(filePath), StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                StandardOpenOption.TRUNCATE_EXISTING);
        }
        catch (IOException e)
        {
            throw ExceptionUtils.wrap(e, Messages.format("Cannot open the file [{0}]: {1}", filePath,
                Settings.getMessage(e)));
        }
    }

    /** Creates the folders of the target file. */
    public static void prepareTargetFile(String filePath) throws HttpException
    {
        // toAbsolutePath gives a bare file name a parent, the working directory.
        Path parent = Paths.get(filePath).toAbsolutePath().getParent();
        try
        {
            if (parent != null)
                Files.createDirectories(parent);
        }
        catch (IOException e)
        {
            throw ExceptionUtils.wrap(e, Messages.format("Cannot create the folder [{0}]: {1}", parent,
                Settings.getMessage(e)));
        }
    }

    @Override
    protected void finish() throws HttpException
    {
        // The base finishes first, so the channel is closed only afterwards.
        super.finish();
        try
        {
            file.close();
        }
        catch (IOException e)
        {
            throw ExceptionUtils.wrap(e);
        }
    }

    @Override
    protected OutputStream openSegmentStream(long startPos, long endPos)
    {
        return new OutputStream()
        {
            private long pos = startPos;

            @Override
            public void write(int b) throws IOException
            {
                write(new byte[] { (byte) b }, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException
            {
                ByteBuffer buf = ByteBuffer.wrap(b, off, len);
                // A positional write may take fewer bytes than asked, so it loops: 10 bytes at
                // offset 4000 written as 6 then 4 move pos to 4006, then 4010.
                while (buf.hasRemaining())
                    pos += file.write(buf, pos);
            }
        };
    }
}
