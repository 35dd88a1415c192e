package FenvoZa;

public class bma extends RandomBytes {

    public static byte[] a(int count) {
        return next(count);
    }
}
