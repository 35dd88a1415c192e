package FenvoZa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * A segmented download into one stream: each segment is read into its own buffer, and the buffers are written to the
 * output in segment order. At most as many segments as there are threads are pending at a time.
 */
public class StreamSegmentedDownload extends SegmentedDownload
{
    private final OutputStream output;
    private final HashMap<Integer, OutputStream> finished = new HashMap<Integer, OutputStream>();

    public StreamSegmentedDownload(DriverSession session, String uri, OutputStream output, long length, int segSize,
        int threads)
    {
        super(session, uri, length, segSize, threads);
        this.output = output;
    }

    /**
     * Schedules the segments from {@code next} on and waits for them all; segments before {@code next} are under way.
     */
    @Override
    protected synchronized void requestSegment(int next) throws HttpException
    {
        int written = 0;
        try
        {
            while (true)
            {
                checkFailure();
                // the size may never have been reported (no Content-Range): then the segments scheduled are all
                int total = getSegmentCount() < 0 ? next : getSegmentCount();
                if (written >= total)
                    return;
                OutputStream done = finished.remove(written);
                if (done != null)
                {
                    writeSegment(done);
                    written++;
                }
                else if (next < total && next - written < segmentCount)
                {
                    scheduleSegment();
                    next++;
                }
                else
                {
                    wait(1000);
                }
            }
        }
        catch (IOException | InterruptedException e)
        {
            throw ExceptionUtils.wrap(e);
        }
        finally
        {
            finish();
        }
    }

    /** Ends the download: the pool's threads stop (a failure found while waiting for the size ends it too). */
    protected void finish() throws HttpException
    {
        downloadTask.cancelAll();
    }

    @Override
    protected void checkFailure() throws HttpException
    {
        try
        {
            super.checkFailure();
        }
        catch (HttpException e)
        {
            finish();
            throw e;
        }
    }

    /** Writes a finished buffer to the output (a file download has no output: its segments wrote in place). */
    private void writeSegment(OutputStream segment) throws IOException
    {
        if (output != null)
            ((ByteArrayOutputStream) segment).writeTo(output);
    }

    @Override
    protected OutputStream openSegmentStream(long startPos, long endPos) throws HttpException
    {
        return new ByteArrayOutputStream((int) Math.max(0, endPos - startPos + 1));
    }

    @Override
    protected void onSegmentStart(DownloadSegment segment)
    {
        logger.log(3, LogModules.HTTP, "Downloading " + segment.getDescription());
    }

    @Override
    protected synchronized void onSegmentDone(DownloadSegment segment)
    {
        finished.put(segment.getIndex(), segment.getOutput());
        notifyAll();
    }

    @Override
    protected synchronized void onSegmentFailed(DownloadSegment segment, Exception err)
    {
        super.onSegmentFailed(segment, err);
        notifyAll();
    }
}
