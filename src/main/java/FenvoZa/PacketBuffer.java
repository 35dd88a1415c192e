/*
 * Keeps bytes in an array that grows on demand, with size counting the bytes in use. Every writer
 * funnels into append(byte[], int), and every reader copies or decodes only the first size bytes,
 * so callers never receive the backing array.
 */
package FenvoZa;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable byte string: bytes appended as given, text written and read as UTF-8.
 */
public class PacketBuffer
{
	private byte[] data = new byte[32];
	private int size;

	public void clear()
	{
		// Only the count is reset; the array keeps its capacity and old bytes, which later appends
		// overwrite.
		size = 0;
	}

	public int length()
	{
		return size;
	}

	public int getLength()
	{
		return size;
	}

	public byte[] getBytes()
	{
		return Arrays.copyOf(data, size);
	}

	public byte[] getBuffer()
	{
		return getBytes();
	}

	public byte[] toByteArray()
	{
		return getBytes();
	}

	public byte[] copyFrom(int offset)
	{
		return Arrays.copyOfRange(data, offset, size);
	}

	public String getText()
	{
		return new String(data, 0, size, StandardCharsets.UTF_8);
	}

	public String getString()
	{
		return getText();
	}

	public String asString()
	{
		return getText();
	}

	public void append(byte[] bytes, int count)
	{
		// Grows to double the capacity, or to exactly what is needed if that is more: with 32
		// bytes held and 40 appended, the array becomes 72.
		if (size + count > data.length)
			data = Arrays.copyOf(data, Math.max(2 * data.length, size + count));
		// count must not exceed bytes.length, or arraycopy throws.
		System.arraycopy(bytes, 0, data, size, count);
		size += count;
	}

	public void append(byte[] bytes)
	{
		append(bytes, bytes.length);
	}

	public void append(byte value)
	{
		append(new byte[] { value }, 1);
	}

	public void append(String text)
	{
		append(text.getBytes(StandardCharsets.UTF_8));
	}

	// as text, like StringBuilder
	public void append(int number)
	{
		// The number is written as its decimal digits, so 42 appends the two bytes of "42", not
		// one byte.
		append(String.valueOf(number));
	}

	public void appendNumber(int number)
	{
		append(number);
	}

	public void appendLong(long number)
	{
		append(String.valueOf(number));
	}

	public void appendText(String text)
	{
		append(text);
	}

	public void appendChar(char c)
	{
		append(String.valueOf(c));
	}

	public String getResult()
	{
		return getText();
	}

	@Override
	public String toString()
	{
		return getText();
	}

	public void writeBytes(byte[] bytes, int count)
	{
		append(bytes, count);
	}

	public void assign(byte[] bytes, int count)
	{
		// Resetting size before the append replaces the contents instead of adding to them.
		size = 0;
		append(bytes, count);
	}

	public void setBytes(byte[] bytes, int count)
	{
		assign(bytes, count);
	}

	public void setBytes(byte[] bytes)
	{
		assign(bytes, bytes.length);
	}

	public void setText(String text)
	{
		size = 0;
		append(text);
	}
}
