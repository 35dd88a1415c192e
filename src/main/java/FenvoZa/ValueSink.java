package FenvoZa;

/**
 * Receives values for named columns.
 *
 */
public interface ValueSink {
	
	/**
	 * Sets a string value for the specified column.
	 * @param column the column name whose value is to be set.
	 * @param index index value
	 * @param val string value.
	 */
	public void putString(String column, int index, String val);
	/**
	 * Sets a string value at the specified index for the given column.
	 * @param column name of the column whose value is to be set
	 * @param index the index in which the string value is to be stored
	 * @param val string value
	 */
	public void putStringIndexed(String column, int index, String val);
	/**
	 * Sets a string array value in the receiver for the given column.
	 * @param column name of the column whose value is to be set
	 * @param len length value
	 * @param val string value
	 */
	public void putStringArray(String column, int len, String val);
	/**
	 * Sets a boolean array value for the given column in the receiver.
	 * @param column the column name whose value is to be set.
	 * @param len length value
	 * @param bValue array of boolean values
	 */
	public void putBooleanArray(String column, int len, boolean bValue[]);
	/**
	 * Sets a byte array value for the given column having the given offset and 
	 * length in the receiver.
	 * @param column name of the column whose value is to be set.
	 * @param offset offset in the byte array.
	 * @param len length from the given offset in the array.
	 * @param val byte array value.
	 */
	public void putBytes(String column, byte[] val, int offset, int len);
	/**
	 * Sets a byte array value at an index for the given column having the given offset and 
	 * length in the receiver.
	 * @param column name of the column whose value is to be set.
	 * @param offset offset in the byte array.
	 * @param len length from the given offset in the array.
	 * @param val byte array value.
	 */
	public void putBytesIndexed(String column, byte[] val, int offset, int len);
	/**
	 * Sets an {@link java.lang.Object} value in the receiver.
	 * @param column the column name whose value is to be set.
	 * @param val the Object instance.
	 */
	public void putObject(Object val, String column);
}
