package FenvoZa;

/** CsvOutput under the name ActivityAttributesParser implements. */
public interface RowHandler extends CsvOutput
{
}
