package FenvoZa;

/**
 * A growable byte buffer.
 */
class pla extends ByteStore {
    void d() {
        reset();
    }

    void a(byte[] data, int len) {
        write(data, 0, len);
    }

    void a(byte b) {
        write(b);
    }

    byte[] c() {
        return buf;
    }

    int e() {
        return count;
    }

    /** Drops the first n bytes. */
    void h(int n) {
        remove(0, n);
    }
}
