package FenvoZa;

/** Where CsvWriter puts its encoded bytes. */
public interface OutputSink {
   void write(byte[] values, int offset, int length) throws Exception;
}
