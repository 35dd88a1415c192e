package FenvoZa;

/**
 * CsvOutput under the names InsertOperation's failure collector implements: onValue is addValue, onRowEnd is endRow.
 */
public interface CsvHandler extends CsvOutput
{
    void onValue(String value);

    void onRowEnd();

    @Override
    default void addValue(String value)
    {
        onValue(value);
    }

    @Override
    default void endRow()
    {
        onRowEnd();
    }
}
