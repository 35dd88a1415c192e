package FenvoZa;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A procedure that downloads a file of the service: into the session's "stream:OutputStream" when the caller set one,
 * else into the file LocalPath, else into the output FileData (the text). A segmented download reads ranges of
 * DownloadChunkSize bytes on MaxThreads threads; DownloadSize, when known, saves asking for the size.
 */
public abstract class FileDownloadOperation extends StoredProcedure
{
    protected final MarketoContext config;
    protected final ProcedureRequest jobConfig;
    private final boolean segmented;

    protected FileDownloadOperation(ProcedureRequest job, boolean segmented) throws HttpException
    {
        super(job);
        this.config = connection;
        this.jobConfig = job;
        this.segmented = segmented;
    }

    protected abstract String getDownloadPath() throws HttpException;

    @Override
    protected void doExecute() throws HttpException
    {
        download();
        finishResults();
    }

    protected void download() throws HttpException
    {
        String url = getDownloadPath();
        long size = Settings.parseLong(getParameter("DownloadSize"), -1L);
        int chunk = segmented ? config.getIntProperty("DownloadChunkSize", 3000000) : 0;
        OutputStream stream = (OutputStream) session.getAttribute("stream:OutputStream");
        String path = getParameter("LocalPath");
        if (stream != null)
        {
            SegmentedDownload.downloadToStream(config, url, stream, size, chunk, -1);
        }
        else if (!Settings.isNullOrEmpty(path))
        {
            SegmentedDownload.download(config, url, path, size, chunk, -1);
            setOutput("LocalPath", path);
        }
        else
        {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            SegmentedDownload.downloadToStream(config, url, data, size, chunk, -1);
            setOutput("FileData", new String(data.toByteArray(), StandardCharsets.UTF_8));
        }
    }
}
