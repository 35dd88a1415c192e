/*
 * A pool task that downloads bytes start through end of a URL into its own output stream. run
 * tells the listener that the segment has started, then has RequestExecutor run, with the session,
 * the range request that MarketoRequests builds. The listener is also passed to that request.
 */
package FenvoZa;

import java.io.OutputStream;

/** One byte range of a segmented download: GET with "Range: bytes=start-end" into its own output stream. */
public class DownloadSegment implements PoolTask
{
    private final int index;
    private final DriverSession session;
    private final String url;
    private final long start;
    private final long end;
    private final OutputStream output;
    private final DownloadListener listener;

    public DownloadSegment(int index, DriverSession session, String url, long start, long end, OutputStream output,
        DownloadListener listener)
    {
        this.index = index;
        this.session = session;
        this.url = url;
        this.start = start;
        this.end = end;
        this.output = output;
        this.listener = listener;
    }

    @Override
    public void run() throws Exception
    {
        // The listener hears of the segment before any bytes are requested.
        listener.onSegmentStarted(this);
        RequestExecutor.run(session,
            () -> MarketoRequests.createDownloadRequest(url, start, end, output, session, listener).execute());
    }

    public int getIndex()
    {
        return index;
    }

    public OutputStream getOutput()
    {
        return output;
    }

    public String getDescription()
    {
        // Everything from the first ? is cut off, so a URL a/b?x=1 shows as a/b.
        return "segment " + index + " (bytes " + start + "-" + end + ") of " + url.split("\\?")[0];
    }
}
