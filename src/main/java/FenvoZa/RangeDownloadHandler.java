/*
 * Downloads a URL, optionally limited to a byte range, and sends the response body to a sink only
 * when the status is 200 or 206 and the Content-Type is text or octet-stream. Any other body is
 * buffered as error data. onStatus and onHeader set the two flags that onData checks. A
 * Content-Range header reports the total size to the progress listener. Failures are kept in the
 * inherited error field.
 */
package FenvoZa;

import java.io.OutputStream;

public class RangeDownloadHandler extends AbstractResponseHandler
{
	private final String url;
	private final OutputStream sink;
	private final ProgressListener progress;
	private boolean gotSuccessStatus = false;
	private boolean textContent = false;

	public RangeDownloadHandler(HttpRequest request, String url, String method, long start, long end,
			OutputStream sink, ProgressListener progress) throws HttpException
	{
		super(request, null);

		this.progress = progress;
		this.sink = sink;

		this.url = url;
		request.setMethod(method);
		// With no end, no Range header is sent, so start is ignored and the whole resource is
		// requested.
		if (end > -1L)
			request.setHeader("Range", "bytes=" + start + "-" + end);
	}

	public void execute() throws HttpException
	{
		perform(this.url);
	}

	@Override
	public void onData(int state, long chunkLength, int readLength, byte[] buffer)
	{
		if (state == 1) {
			try {
				// Once an error is recorded, later chunks are dropped.
				if (this.error != null)
					return;

				if (this.gotSuccessStatus && this.textContent) {
					if (this.sink != null) {
						this.sink.write(buffer, 0, buffer.length);
					}
				} else {
					// keep buffering the response body as error data up to the limit
					if (this.errorData.size() < super.maxErrorDataSize())
						this.errorData.write(buffer, 0, buffer.length);
				}
			} catch (Exception e) {
				// Write failures are stored rather than thrown, so the check above skips the
				// remaining chunks.
				this.error = e;
			}
		}
	}

	@Override
	public void onStatus(String protocol, int statusCode, String statusText)
	{
		super.onStatus(protocol, statusCode, statusText);

		// 206 answers a Range request; any other code sends the body to error data.
		if (statusCode == 200 || statusCode == 206)
			this.gotSuccessStatus = true;
	}

	@Override
	public void onHeader(String name, String value)
	{
		super.onHeader(name, value);

		if (Settings.equalsIgnoreCase(name, "Content-Type")) {
			// the file comes as text or as binary content; anything else (a JSON answer) is error data
			if (Settings.startsWith(value, "text/", true)
					|| Settings.startsWith(value, "application/octet-stream", true))
				this.textContent = true;
		} else if (Settings.equalsIgnoreCase(name, "Content-Range"))
			parseContentRange(value);
	}

	public void parseContentRange(String value)
	{
		try {
			// Format: 'Content-Range: bytes 28-35/35'
			String string = Settings.split(value.substring(6), "/")[1];
			long contentLength = Settings.parseLong(string, 0L);

			if (this.progress != null)
				this.progress.onTotalLength(contentLength);
		} catch (HttpException e) {
			this.error = ExceptionUtils.wrap(e,
					Messages.format("Could not parse 'Bytes' response header values! Header: {0}", value));
		}
	}
}
