/*
 * Turns a count read into a percentage of total, e.g. 50 of 200 gives 25; stays -1 until both are
 * positive, then keeps the last value.
 */
package FenvoZa;

class ProgressTracker {

    long total;

    private int percent;

    public ProgressTracker() {
        total = 0;
        percent = -1;
    }

    int computePercent(long read) {
        if (total > 0 && read > 0) {
            percent = (int) (100 * read / total);
        }
        return percent;
    }
}
