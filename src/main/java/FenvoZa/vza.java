package FenvoZa;

public class vza extends KeySizeRange {

    public vza(int min, int max, int step) {
        super(min, max, step);
    }
}
