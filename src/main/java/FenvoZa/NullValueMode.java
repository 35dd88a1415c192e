package FenvoZa;

/** How a JsonResponseParser writes a JSON null: as no value or as an empty string. */
public enum NullValueMode {
	/**
	 * NULL leaves the value out; EMPTY_STRING writes empty text instead.
	 */
	NULL, EMPTY_STRING
}
