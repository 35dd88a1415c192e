package FenvoZa;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A procedure that POSTs a multipart/form-data body: the text parts added, then the file part, whose content is the
 * file named by the parameter of the same name (File, Content) or else that parameter's text. The body goes through
 * the HTTP layer as ISO-8859-1 text, one char per byte, so a binary file is sent unchanged.
 */
public class MultipartRequest extends JsonResponseBuilder {
	private final String filePart;

	private final List<String[]> parts = new ArrayList<>();

	public MultipartRequest(ConnectionSession request, String filePart) throws HttpException {
		super(request);
		this.filePart = filePart;
	}

	/** A text part; one without a value is left out. */
	public void addPart(String name, String value) {
		if (value != null) {
			parts.add(new String[] { name, value });
		}
	}

	@Override
	protected void doExecute() throws HttpException {
		String boundary = "----" + UUID.randomUUID();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String[] part : parts) {
			writePart(out, boundary, part[0], null, part[1].getBytes(StandardCharsets.UTF_8));
		}
		String value = getParameter(filePart);
		if (value != null) {
			File file = new File(value);
			try {
				writePart(out, boundary, filePart,
						file.isFile() ? file.getName() : Settings.valueOrDefault(getParameter("Name"), filePart),
						file.isFile() ? Files.readAllBytes(file.toPath()) : value.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw ExceptionUtils.wrap(e, Messages.format("Could not read the file [{0}]: {1}", value, e.getMessage()));
			}
		}
		out.writeBytes(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		setBody(new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
		setContentType("multipart/form-data; boundary=" + boundary);
		setMethod("POST");
		runWithRetry();
	}

	/** Sends the request (a subclass may retry it). */
	protected void runWithRetry() throws HttpException {
		super.doExecute();
	}

	private static void writePart(ByteArrayOutputStream out, String boundary, String name, String fileName,
			byte[] content) {
		out.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
				+ (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream")
				+ "\r\n\r\n")
				.getBytes(StandardCharsets.UTF_8));
		out.writeBytes(content);
		out.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
	}
}
