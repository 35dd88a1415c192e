package FenvoZa;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Implements segmented downloading logic for HTTP downloads. 
 * <p> 
 * The resource is split into segments of a fixed size. The segments are downloaded by a pool of workers, 
 * each one into the output stream opened for its byte range.
 * </p> <p>
 * When the total size is not known up front, the first segment is scheduled and the download waits until 
 * the size has been reported (or the timeout elapses).
 * </p> 
 */
public abstract class SegmentedDownload
{

    protected final DriverSession sessionContext;
    protected final TaskPool downloadTask;
    protected final ConnectionLogger logger;
    protected final int segmentCount;

    private final long segmentSize;
    private final String url;
    private final int timeoutSeconds;
    private final boolean resumable;
    
    private final Object sizeLock = new Object();
    private volatile Exception failure = null;
    
    private long totalSize;
    private int segmentTotal;
    private int nextSegment = 0;

    private final DownloadListener segmentListener;

    protected SegmentedDownload(DriverSession session, String uri, long size, int segSize, int threads)
    {
        sessionContext = session;
        timeoutSeconds = session.getIntProperty("Timeout", 300);
        logger = session.getLogger();
        resumable = ConnectionOptions.isResumable((SessionProperties) session);
        segmentCount = ThreadSettings.resolveThreads(sessionContext, threads);
        downloadTask = new TaskPool(new SegmentCallback(this), segmentCount);
        segmentListener = new SegmentListener(this);
        url = uri;
        
        segmentSize = segSize;
        totalSize = size > 0 ? size : -1L;
        segmentTotal = (size <= 0) ? -1 : (int) Math.ceil((double) totalSize / (double) segmentSize);
    }

    /**
     * Downloads a single resource into a file, segmented into multiple streams. A segment size below 1 
     * downloads the resource in a single request.
     * @param session Active communication session.
     * @param uri Target resource URI to download.
     * @param filePath File to download the contents to.
     * @param length Reported file size in bytes. 
     * @param segSize Segment size in bytes.
     * @param threads Requested thread count for the download.
     */
    public static void download(DriverSession session, String uri, String filePath, long length, int segSize, int threads) throws HttpException
    {
        if (segSize < 1)
        {
            downloadToFile(session, uri, filePath);
        }
        else
        {
            SegmentedDownload segmentDownloader = new FileSegmentedDownload(session, uri, filePath, length, segSize, threads);
            segmentDownloader.start();
        }        
    }

    /**
     * Downloads a single resource into a stream, segmented into multiple streams. A segment size below 1 
     * downloads the resource in a single request.
     * @param session Active communication session.
     * @param uri Target resource URI to download.
     * @param output Output stream.
     * @param length Reported file size in bytes.
     * @param segSize Segment size in bytes.
     * @param threads Requested thread count for the download.
     */
	public static void downloadToStream(DriverSession session, String uri, OutputStream output, long length, int segSize, int threads) throws HttpException
	{
        if (segSize < 1)
        {
        	downloadOnce(session, uri, output);
        }
        else
		{
            SegmentedDownload segmentDownloader = new StreamSegmentedDownload(session, uri, output, length, segSize, threads);
            segmentDownloader.start();
		}        
	}

    /**
     * Downloads the contents of the specified resource into the output stream. 
     * @param session Active communication session.
     * @param uri Target resource URI to download.
     * @param output Output stream.
     */
	public static void downloadOnce(DriverSession session, String uri, OutputStream output) throws HttpException
	{
		RequestExecutor.run(session, () ->
		{
	        MarketoRequests.createDownloadRequest(uri, -1L, -1L, output, session, null).execute();
		});
	}

    /**
     * Downloads the contents of the URI and saves them to the specified file path (locally).
     * @param session The session to use.
     * @param uri The source operator URI that points to the file.
     * @param filePath The destination file path on local disk.
     * @throws HttpException
     */
    private static void downloadToFile(DriverSession session, String uri, String filePath) throws HttpException
    {
    	FileSegmentedDownload.prepareTargetFile(filePath);

    	// create the output stream.
        OutputStream output = FileStreams.openOutputStream(ConnectionOptions.getFileSystem(session), filePath, 2);
        try
        {
            downloadOnce(session, uri, output);
        }
        finally
        {
            try
            {
                output.close();
            }
            catch (IOException e)
            {
                throw ExceptionUtils.wrap(e);
            }
        }
    }

    private void start() throws HttpException
    {
        // wait for size if it's missing and also timeout if no size is reported
        if (totalSize == -1L)
        {
            long timeoutMillis = (long)(timeoutSeconds + 2) * 1000L;
            synchronized (sizeLock)
            {
                logger.log(3, LogModules.HTTP, "Waiting for download size to be resolved.");
                scheduleSegment();
                
                if (timeoutSeconds > 0)
                {
                    PlatformUtils.waitFor(sizeLock, timeoutMillis);
                }
                else
                {
                    PlatformUtils.waitIndefinitely(sizeLock);
                }
            }
            
            // verify we did not fail
            checkFailure();
        }

        // kick off download
        requestSegment(nextSegment);
    }

    protected void scheduleSegment() throws HttpException
    {
        if (segmentTotal != -1 && nextSegment >= segmentTotal)
        {
            // Consider us finally done, when we are out of segments.
            return;
        }

        // Compute the byte range of the next segment.
        long streamSize = (totalSize == -1) ? segmentSize : totalSize;
        long start = (long) nextSegment * segmentSize;
        long end = Math.min(streamSize, start + segmentSize) - 1;
        
        // use the callback to open stream for writing
        OutputStream outputStream = openSegmentStream(start, end);
        DownloadSegment segment = new DownloadSegment(nextSegment, sessionContext, url, start, end, outputStream, segmentListener);
        
        // Start the segment download.
        downloadTask.submit(segment);
        
        // Schedule next segment.
        nextSegment++;
    }

    protected abstract void requestSegment(int i) throws HttpException;

    protected abstract OutputStream openSegmentStream(long startPos, long endPos) throws HttpException;

    protected abstract void onSegmentStart(DownloadSegment segment);
    
    protected abstract void onSegmentDone(DownloadSegment segment);

    protected void onSegmentFailed(DownloadSegment segment, Exception err)
    {
        synchronized (this)
        {
            // On NON-resumable downloads, we stop segmented downloading.
            if (!resumable)
            {
                downloadTask.cancelAll();
            }

            if (err != null)
            {
                logger.log(3, LogModules.HTTP, "HttpDownloader exception for " + segment.getDescription() + PlatformUtils.describeException(err));
                logger.logException(3, LogModules.HTTP, err);
                if (failure == null)
                {
                    failure = err;
                }
            }
        }
        
        synchronized (sizeLock)
        {
            // wake up a thread that may still be waiting for the size
            PlatformUtils.signalAll(sizeLock);
        }
    }

    protected void checkFailure() throws HttpException
    {
        Exception err = failure;
        if (err == null)
        {
            return;
        }
        else if (ExceptionUtils.isHttpException(err))
        {
            throw ExceptionUtils.rethrow((HttpException)err);
        }
        throw ExceptionUtils.wrap(err);
    }
    
    protected int getSegmentCount()
    {
        return segmentTotal;
    }
    
    protected long getTotalSize()
    {
        return totalSize;
    }

    /** Listener for segment events. */
    static class SegmentListener implements DownloadListener 
    {
    	private final SegmentedDownload segmentDownloader;
    	
        public SegmentListener(SegmentedDownload downloader) 
        {
            this.segmentDownloader = downloader;
        }

        /**
         * Notify that a download is starting.
         */
        @Override
        public void onSegmentStarted(DownloadSegment task)
        {
            segmentDownloader.onSegmentStart(task);
        }
        
        /**
         * Notify size has been returned.
         */
        @Override
        public void onSizeResolved(long contentLen)
        {
            if (segmentDownloader.totalSize != -1)
            {
                return;
            }
            segmentDownloader.logger.log(3, LogModules.HTTP, "Download size resolved: " + contentLen);
            
            // The size was not known up front, so the segment count is computed now.
            segmentDownloader.totalSize = contentLen;
            segmentDownloader.segmentTotal = (int) Math.ceil((double) contentLen / (double) segmentDownloader.segmentSize);
            synchronized (segmentDownloader.sizeLock)
            {
                PlatformUtils.signalAll(segmentDownloader.sizeLock);
            }
        }
    }

    /**
     * The segmented downloader callback to the controller.
     */
    static class SegmentCallback extends TaskPoolListener 
    {
    	private final SegmentedDownload owner;
    	
        public SegmentCallback(SegmentedDownload downloader)
        {
        	super(false);
            this.owner = downloader;
        }

        @Override
        public void onTaskCompleted(TaskExecutor executor, PoolTask task)
        {
            owner.onSegmentDone((DownloadSegment) task);
        }
        
        @Override
        public void onTaskFailed(TaskExecutor executor, PoolTask task, Exception err)
        {
            owner.onSegmentFailed((DownloadSegment) task, err);
        }
    }

}
