package FenvoZa;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** A DOUBLE cell value, given the precision and scale of its field (rounded to the scale when asked). */
public class NumericValue extends CellValue {
    private double value;
    private int precision, scale;
    private boolean rounded;

    public NumericValue(double value) {
        this.value = value;
    }

    public void configure(int precision, int scale, boolean rounded) {
        this.precision = precision;
        this.scale = scale;
        this.rounded = rounded;
    }

    public void add(double v) {
        value += v;
    }

    public double getValue() {
        return rounded ? BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue() : value;
    }
}
