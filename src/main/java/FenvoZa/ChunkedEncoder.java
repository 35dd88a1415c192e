/*
 * Encodes and incrementally decodes a record made of a header, a body and an optional compressed
 * part, wrapped under tag 48. Writing serializes the parts into a scratch buffer and then wraps
 * it. Decoding advances one position through the same parts and stops early when a part is
 * incomplete. It decides from the next byte whether a compressed part follows.
 */
package FenvoZa;

class ChunkedEncoder extends ValueBase {

    HeaderWriter headerWriter;

    BodyWriter bodyWriter;

    Compressor compressor;

    private boolean headerSeen;

    public ChunkedEncoder() {
        headerSeen = false;
        headerWriter = new HeaderWriter();
        bodyWriter = new BodyWriter();
        compressor = new Compressor();
        tag = 48;
    }

    @Override
    public void write(OutputBuffer buffer) throws ProtocolException {
        OutputBuffer content = new OutputBuffer();
        headerWriter.write(content);
        bodyWriter.write(content);
        if (compressor.isActive()) {
            compressor.write(content);
        }
        content.wrap(tag);
        buffer.write(content.toBytes());
    }

    @Override
    protected int decode(byte[] data, int pos) {
        pos = headerWriter.decode(data, pos);
        if (!headerWriter.complete) return pos;
        pos = bodyWriter.decode(data, pos);
        if (!bodyWriter.complete) return pos;
        // If the data ends right after the body, compression is switched off but headerSeen stays
        // false, so a later call checks again.
        if (!headerSeen) {
            if (pos >= data.length) {
                compressor.setCompressed(false);
            } else {
                detectMarker(data, pos);
            }
        }
        if (compressor.isActive()) {
            pos = compressor.decode(data, pos);
        }
        return decodeTail(data, pos);
    }

    private void detectMarker(byte[] data, int pos) {
        // A next byte equal to 48, the same value as the wrap tag, marks a compressed part.
        if (peekByte(data, pos) == 48) {
            compressor.setCompressed(true);
        }
        headerSeen = true;
    }
}
