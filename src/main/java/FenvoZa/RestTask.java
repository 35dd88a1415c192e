package FenvoZa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A multipart upload task (MultipartRequest) under the names BulkImportTask calls. When the caller handed the content
 * in the session's "stream:InputStream" and no file parameter is given, the content is the file part.
 */
public class RestTask extends MultipartRequest
{
    protected final ComponentContext config;
    private final String filePart;

    public RestTask(ConnectionSession request, String filePart) throws HttpException
    {
        super(request, filePart);
        this.config = connection;
        this.filePart = filePart;
    }

    protected String param(String name)
    {
        return session.getString(name);
    }

    protected void setQuery(String url)
    {
        setUrl(url);
    }

    @Override
    protected void doExecute() throws HttpException
    {
        Object in = session.getAttribute("stream:InputStream");
        // A given file parameter takes precedence; the stream is read only when that parameter is
        // null.
        if (in != null && param(filePart) == null)
        {
            try
            {
                // Any other attribute type must be a ByteArrayOutputStream, or the cast throws
                // ClassCastException; bytes decode as UTF-8.
                byte[] data = in instanceof InputStream ? ((InputStream) in).readAllBytes()
                        : in instanceof ByteWriter ? ((ByteWriter) in).toByteArray()
                        : ((ByteArrayOutputStream) in).toByteArray();
                session.getArguments().set(filePart, new String(data, StandardCharsets.UTF_8));
            }
            catch (IOException e)
            {
                throw ExceptionUtils.wrap(e);
            }
        }
        // Runs after the argument is set, so the upload carries the stream's content.
        super.doExecute();
    }
}
