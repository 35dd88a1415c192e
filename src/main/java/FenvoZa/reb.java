package FenvoZa;

final class reb {
    static String d(int code) {
        return code == 105 ? "Unexpected end of data, or no data source" : "Error " + code;
    }

    static void a(byte[] src, int srcOff, byte[] dst, int dstOff, int n) {
        System.arraycopy(src, srcOff, dst, dstOff, n);
    }

    static int a(int x, int y) {
        return Math.min(x, y);
    }
}
