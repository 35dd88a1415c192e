package FenvoZa;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Maps a procedure's JSON answer to its output: each record at the row paths sets the session's output values of the
 * names the column paths map, and the listener is told (it ends the row). The added path readers get the whole answer
 * first.
 */
public class JsonResponseParser extends JsonRecordReader implements RecordCallback {
	private final OperationContext session;
	private final List<JsonPathReader> readers = new ArrayList<JsonPathReader>();
	private ResponseListener listener;
	private NullValueMode nullValueMode = NullValueMode.NULL;
	private boolean includeEmpty = true;

	public JsonResponseParser(OperationContext session) {
		super(new JsonSerializer());
		this.session = session;
		// This parser's own onRecord is the default callback; once setCollector replaces it, the
		// session's output is no longer written.
		setCallback(this);
	}

	public void setListener(ResponseListener listener) {
		this.listener = listener;
	}

	public void addReader(JsonPathReader reader) {
		readers.add(reader);
	}

	public void setNullValueMode(NullValueMode mode) {
		this.nullValueMode = mode;
	}

	public void setColumnPaths(Hashtable<String, String> paths) {
		setNameMappings(paths);
	}

	/** Whether a name without a value is written (as null or "", by the null value mode). */
	public void setIncludeEmpty(boolean includeEmpty) {
		this.includeEmpty = includeEmpty;
	}

	public void setRecordPaths(ArrayList<String> paths) {
		setRowPaths(paths);
	}

	public void setFieldMap(Hashtable<String, String> paths) {
		setNameMappings(paths);
	}

	/** Hands the records to the collector instead of the session's output. */
	public void setCollector(RecordCollector collector) {
		setCallback(collector);
	}

	public void setRowPaths(ArrayList<String> paths) {
		// Unlike setRepeatPath, these paths are added as given, trailing slash and all.
		rowPaths.addAll(paths);
	}

	@Override
	public void readResponse(byte[] body) throws HttpException {
		// Each reader parses the whole body before the first record reaches the listener.
		for (JsonPathReader r : readers) {
			r.setInput(new String(body, StandardCharsets.UTF_8));
			r.parse();
		}
		super.readResponse(body);
	}

	@Override
	public void onRecord(JsonSerializer json) throws HttpException {
		JsonRecord rec = json.getCurrentRecord();
		// A set, so a name that several paths map to is written only once per record.
		for (String name : new LinkedHashSet<String>(nameMappings.values())) {
			String value = rec.getValue(name);
			// Only a name the session does not hold yet is written, so the first record that gives
			// it wins. With includeEmpty off, a missing value leaves the name unset and a later
			// record can still fill it.
			if (session.getOutputCount(name) == 0 && (value != null || includeEmpty)) {
				// A missing value is written as null in NULL mode and as "" otherwise.
				session.setOutput(name, value != null || nullValueMode == NullValueMode.NULL ? value : "");
			}
		}
		if (listener != null) listener.onResponse(new ResponseEvent(rec));
	}
}
