package FenvoZa;

/** A least-squares line y = a + b*x through points {x, y} (through the origin while there is one point). */
public class Interpolator {
    private final int degree, dimensions;
    private double a, b;

    public Interpolator(int degree, int dimensions) {
        this.degree = degree;
        this.dimensions = dimensions;
    }

    public void fit(double[][] points) {
        int n = points.length;
        double sx = 0, sy = 0, sxx = 0, sxy = 0;
        for (double[] p : points) {
            sx += p[0];
            sy += p[dimensions - 1];
            sxx += p[0] * p[0];
            sxy += p[0] * p[dimensions - 1];
        }
        if (n <= degree || n * sxx == sx * sx) {
            a = 0;
            b = sxx == 0 ? 0 : sxy / sxx;
        } else {
            b = (n * sxy - sx * sy) / (n * sxx - sx * sx);
            a = (sy - b * sx) / n;
        }
    }

    /** The line's y for each x (weight: the current measure the points were taken under, e.g. ms per row). */
    public double[] estimate(double weight, double[] xs) {
        double[] out = new double[xs.length];
        for (int i = 0; i < xs.length; i++) {
            out[i] = a + b * xs[i];
        }
        return out;
    }
}
