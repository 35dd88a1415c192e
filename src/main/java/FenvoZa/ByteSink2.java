/*
 * Receives a run of bytes taken from an array at an offset and length.
 */
package FenvoZa;

public interface ByteSink2 {
	public void writeBytes(byte[] data, int off, int len);
}
