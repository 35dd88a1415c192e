package FenvoZa;

/** The UTF-8 sink of CsvWriter (which encodes): its bytes go to the StringEncoder's buffer. */
public class Utf8Encoder extends StringEncoder {
    public Utf8Encoder(StringEncoder next) {
        super(next.buffer);
    }
}
