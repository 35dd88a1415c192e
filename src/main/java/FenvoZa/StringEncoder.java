package FenvoZa;

/** Where encoded text goes: the bytes are added to an OutputBuffer. */
public class StringEncoder implements OutputSink {
    protected final OutputBuffer buffer;

    public StringEncoder(OutputBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void write(byte[] values, int offset, int length) {
        buffer.write(values, offset, length);
    }
}
