package FenvoZa;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A growable byte list; array() and getBuffer() give the live backing array, holding size() bytes from 0.
 */
public class ByteStore extends ByteArrayOutputStream {
    public byte[] array() {
        return buf;
    }

    public byte[] getBuffer() {
        return buf;
    }

    public byte[] getBytes() {
        return toByteArray();
    }

    public byte[] toArray(int from, int to) {
        return Arrays.copyOfRange(buf, from, to);
    }

    public void add(byte b) {
        write(b);
    }

    public void addAll(byte[] data) {
        writeBytes(data);
    }

    public void append(byte[] data) {
        writeBytes(data);
    }

    public void appendRange(byte[] data, int off, int len) {
        write(data, off, len);
    }

    public void clear() {
        reset();
    }

    /** Drops n bytes from start on. */
    public void remove(int start, int n) {
        System.arraycopy(buf, start + n, buf, start, count - start - n);
        count -= n;
    }

    /** Drops from the start as many bytes as data holds (the part already looked at). */
    public void consume(byte[] data) {
        remove(0, Math.min(count, data.length));
    }

    public static boolean endsWith(byte[] data, byte[] suffix) {
        int off = data.length - suffix.length;
        return off >= 0 && Arrays.equals(data, off, data.length, suffix, 0, suffix.length);
    }
}
