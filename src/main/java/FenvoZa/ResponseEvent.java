package FenvoZa;

/** One result record of a response. */
public class ResponseEvent {
	private final JsonRecord record;

	public ResponseEvent(JsonRecord record) {
		this.record = record;
	}

	public JsonRecord getRecord() {
		return record;
	}
}
