package FenvoZa;

/** Told of each value of a CSV text as a line of its own, and of the end. */
public interface LineHandler extends CsvOutput {
    void onLine(String line);

    void onEnd();

    @Override
    default void addValue(String value) {
        onLine(value);
    }

    @Override
    default void endRow() {
        onEnd();
    }
}
