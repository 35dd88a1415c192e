package FenvoZa;

/** Told of each value and each row end that a CsvParser reads. */
public interface CsvOutput {
   void addValue(String value);

   void endRow();
}
