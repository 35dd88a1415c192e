/*
 * Models an unsigned 64-bit integer backed by a BigInteger that is kept between 0 and 2^64 - 1.
 * Each arithmetic and bitwise method builds a new instance and masks its result to the low 64
 * bits. Overflow and underflow therefore wrap modulo 2^64, and the receiver is left unchanged.
 * Only setFromBytes and reset mutate it. Bytes are read and written big-endian.
 */
package FenvoZa;

import java.math.BigInteger;

public class UInt64 {
	/**
	 * All 64 bits set; and-ing with it keeps the low 64 bits, which turns a negative BigInteger
	 * into its two's complement wrap.
	 */
	public static final BigInteger MASK = new BigInteger("FFFFFFFFFFFFFFFF",
			16);

	private BigInteger value;

	public UInt64() {
		value = BigInteger.ZERO;
	}

	public UInt64(long number) {
		this(StringUtil.longToBytes(number, 8), 0);
	}

	public UInt64(byte[] bytes, int offset) {
		this(bytes, offset, 8);
	}

	public UInt64(byte[] bytes, int offset, int length) {
		byte[] data = bytes;
		// When the array holds offset + length bytes, only that slice is used; otherwise the whole
		// array is read as the value.
		if (bytes.length >= offset + length) {
			data = new byte[length];
			System.arraycopy(bytes, offset, data, 0, length);
		}

		// Signum 1 reads the bytes as an unsigned magnitude, so a leading 0x80 byte stays
		// positive.
		value = new BigInteger(1, data);
	}

	public void setFromBytes(byte[] bytes, int offset) {
		setFromBytes(bytes, offset, 8);
	}

	public void setFromBytes(byte[] bytes, int offset, int length) {
		byte[] data = bytes;
		if (bytes.length >= offset + length) {
			data = new byte[length];
			System.arraycopy(bytes, offset, data, 0, length);
		}

		value = new BigInteger(1, data);
	}

	public byte[] toBytes() {
		// toByteArray is minimal two's complement: 2^63 gives nine bytes with a leading zero, and
		// 1 gives a single byte. The result is therefore trimmed to the last eight bytes or
		// left-padded with zeros.
		byte[] bytes = value.toByteArray();

		if (bytes.length < 8) {
			byte[] temp = new byte[8];
			System.arraycopy(bytes, 0, temp, 8 - bytes.length, bytes.length);
			return temp;
		} else if (bytes.length > 8) {
			byte[] temp = new byte[8];
			System.arraycopy(bytes, bytes.length - 8, temp, 0, 8);
			return temp;
		}

		return bytes;
	}

	public long toLong() {
		return StringUtil.bytesToLong(toBytes(), 0, 8);
	}

	public void reset() {
		value = BigInteger.ZERO;
	}

	public UInt64 add(UInt64 other) {
		UInt64 result = new UInt64();
		result.value = value.add(other.value);
		result.applyMask();
		return result;
	}

	public UInt64 add(int other) {
		UInt64 result = new UInt64();
		BigInteger otherBig = new BigInteger(1, StringUtil.intToBytes(other));
		result.value = value.add(otherBig);
		result.applyMask();
		return result;
	}

	public UInt64 subtract(UInt64 other) {
		UInt64 result = new UInt64();
		// Example: 0 minus 1 is -1, which the mask turns into 2^64 - 1.
		result.value = value.subtract(other.value);
		result.applyMask();
		return result;
	}

	public UInt64 subtract(int other) {
		UInt64 result = new UInt64();
		BigInteger otherBig = new BigInteger(1, StringUtil.intToBytes(other));
		result.value = value.subtract(otherBig);
		result.applyMask();
		return result;
	}

	public UInt64 multiply(UInt64 other) {
		UInt64 result = new UInt64();
		result.value = value.multiply(other.value);
		result.applyMask();
		return result;
	}

	public UInt64 multiply(int other) {
		UInt64 result = new UInt64();
		BigInteger otherBig = new BigInteger(1, StringUtil.intToBytes(other));
		result.value = value.multiply(otherBig);
		result.applyMask();
		return result;
	}

	public static UInt64 multiplyInts(int left, int right) {
		UInt64 result = new UInt64();
		BigInteger leftValue = new BigInteger(1, StringUtil.intToBytes(left));
		BigInteger rightValue = new BigInteger(1, StringUtil.intToBytes(right));
		result.value = leftValue.multiply(rightValue);
		result.applyMask();
		return result;
	}

	public UInt64 mod(UInt64 other) {
		UInt64 result = new UInt64();
		// BigInteger.mod throws ArithmeticException when other is zero.
		result.value = value.mod(other.value);
		result.applyMask();
		return result;
	}

	public UInt64 shiftRight(int bits) {
		UInt64 result = new UInt64();
		result.value = value.shiftRight(bits);
		result.applyMask();
		return result;
	}

	public UInt64 and(UInt64 other) {
		UInt64 result = new UInt64();
		result.value = value.and(other.value);
		result.applyMask();
		return result;
	}

	public UInt64 xor(UInt64 other) {
		UInt64 result = new UInt64();
		result.value = value.xor(other.value);
		result.applyMask();
		return result;
	}

	private void applyMask() {
		value = value.and(MASK);
	}

	/**
	 * Both values are non-negative, so this ordering is the unsigned one.
	 */
	public int compareTo(UInt64 other) {
		return value.compareTo(other.value);
	}

	@Override
	public String toString() {
		return StringUtil.bytesToString(value.toByteArray());
	}
}
