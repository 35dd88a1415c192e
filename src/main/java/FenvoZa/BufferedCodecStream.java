package FenvoZa;

/**
 * Buffered stream that reads and writes its data in length-prefixed blocks.
 */
abstract class BufferedCodecStream extends PacketHeaderBase implements ByteInput, ByteOutput {
    /**
     * Data buffer.
     */
    protected byte[] buffer = new byte[65536 * 2];
    /**
     * Current read position in the buffer.
     */
    protected int readPos;
    /**
     * End of the valid data in the buffer. Always <= buffer.length.
     */
    protected int writeEnd;
    /**
     * True until the first writeChunk call, which emits the tag header and prefix exactly once.
     */
    private boolean headerPending;
    private ByteInput source;
    /**
     * Bytes left in the current block; -1 means no limit, 0 means the block is used up.
     */
    private long remaining;
    private boolean lastBlock;
    private ByteOutput sink;
    /**
     * Collects output in the new format so it can go out as length-prefixed chunks; it stays empty
     * in the old format.
     */
    private ByteStore pending;

    /**
     * Default constructor.
     */
    public BufferedCodecStream() {
        pending = new ByteStore();
        remaining = 0;
        lastBlock = false;
        source = null;
        headerPending = true;
        sink = null;
        this.readPos = 0;
        this.writeEnd = 0;
        pending.reset();
    }

    /**
     * Always reports the stream as ready.
     * @return boolean true
     */
    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * Fills the buffer with the next data.
     * @throws EncodingException if an error occurred while filling the buffer
     */
    protected abstract void fillBuffer() throws EncodingException;

    /**
     * Reads data from the source into the given array, limited to the
     * remaining length of the current block.
     * @param data byte[] the buffer to fill
     * @param length int maximum number of elements to read
     * @return int number of elements read, or -1 if nothing could be read
     * @throws EncodingException if an error occurred during reading
     */
    protected int readFromSource(byte[] data, int length)
    throws EncodingException {
        int read;
        if (source == null) {
            throw
                new EncodingException(105, EncodingException.messageFor(105));
        }
        // Check if this is last block and if so, prepare next block
        while (isLastBlock() && getRemaining() == 0) {
            readBlockHeader();
        }
        // A limit of -1 leaves length as is; otherwise it is capped, e.g. 10 bytes left and 4096
        // asked gives 10.
        if (getRemaining() >= 0) {
            length = (length < getRemaining()) ? length : (int) getRemaining();
        }
        // A used-up block without the flag, or a zero request, reads nothing and reports end of
        // data.
        if (length <= 0) {
            return -1;
        }
        read = source.read(data, length);
        if (read < 0) {
            return read;
        }
        if (getRemaining() >= 0) {
            setRemaining(getRemaining() - read);
            // Check if this is last block and if so, prepare next block
            if (getRemaining() == 0) {
                readBlockHeader();
            }
        }
        return read;
    }

    /**
     * Writes the buffered data to the sink.
     * @throws EncodingException if an error occurred while writing
     */
    protected abstract void drainBuffer() throws EncodingException;

    /**
     * Allows subclasses to perform finalization logic before the
     * pending data is written.
     * @throws EncodingException if an error occurred
     */
    protected void onFinish() throws EncodingException {
        // Do nothing.
    }
    /**
     * Writes data to the sink, preceded by the header on the first call.
     * When isNewFormat() is set, the data is collected and written in chunks of
     * 131072 bytes, each preceded by its own length header.
     */
    protected void writeChunk(final byte[] data, final int length)
    throws EncodingException {
        if (headerPending) {
            ByteStore header = new ByteStore();
            writeHeader(header);
            sink.write(header.array(), header.size());
            // Clear pending state first.
            pending.reset();
            // In the new format the prefix joins pending so it counts toward the first chunk; in
            // the old one it goes straight to the sink.
            if (isNewFormat()) {
                pending.write(getPrefix(), 0, getPrefixLength());
            } else {
                sink.write(getPrefix(), getPrefixLength());
            }
            headerPending = false;
        }
        if (isNewFormat()) {
            pending.write(data, 0, length);
            // The test is strictly greater, so a tail of up to 131072 bytes stays pending for
            // finish. With 300000 bytes, two 131072-byte chunks go out and 37856 remain.
            while (pending.size() > 131072) {
                ByteStore lengthHeader = new ByteStore();
                writeBodyLength(lengthHeader, 131072, true);
                sink.write(lengthHeader.array(), lengthHeader.size());
                sink.write(pending.array(), 131072);
                pending.remove(0, 131072);
            }
        } else {
            sink.write(data, length);
        }
    }
    /**
     * Reads the header of the next block and sets its remaining length
     * and whether it is the last block.
     * @throws EncodingException if an error occurs reading the
     *             header information
     */
    private void readBlockHeader() throws EncodingException {
        if (isNewFormat() && isLastBlock() && hasSource()) {
            int i = 0;
            // One length byte plus at most four more.
            byte[] header = new byte[5];

            i = source.read();
            if (i < 0) {
                throw
                    new EncodingException(105, EncodingException.messageFor(105));
            }
            header[0] = (byte) i;
            // The first result is used as the number of length bytes after the first; the second
            // call decodes the full length from all of them.
            long len = readBodyLength(header, isNewFormat(), true);
            for (int j = 0; j < len; j++) {
                i = source.read();
                if (i < 0) {
                    throw
                        new EncodingException(105, EncodingException.messageFor(105));
                }
                header[j + 1] = (byte) i;
            }
            setRemaining(readBodyLength(header, isNewFormat(), false));
            // The flag comes from the first length byte; while it is set, a used-up block triggers
            // reading the next header.
            setLastBlock(isPartialLength(header[0]));
        }
    }

    /**
     * Writes the header byte to the buffer.
     * @param out ByteStore the buffer to write the header
     *            to
     */
    private void writeHeader(ByteStore out) {
        // For tag 11 this gives 0xCB in the new form and 0xAF in the old form.
        if (isNewFormat()) {
            out.add((byte)
                ((128 | 0x40 | getTag() & 63) & 0xff));
        } else {
            out.add((byte)
                ((128 | (getTag() & 15) << 2 | 3) & 0xff));
        }

    }

    /**
     * @return boolean true is this is the last block
     */
    protected boolean isLastBlock() {
        return lastBlock;
    }

    /**
     * @return boolean true if a source is set
     */
    protected boolean hasSource() {
        return source != null;
    }

    /**
     * @return boolean true if a sink is set
     */
    protected boolean hasSink() {
        return sink != null;
    }

    /**
     * @return long the number of remaining elements for the
     *         current block
     */
    protected long getRemaining() {
        return remaining;
    }

    /**
     * @param rem the number of remaining elements for the
     *            current block to set. A value of -1 means
     *            that no limit on the amount of data is
     *            set
     */
    public void setRemaining(long rem) {
        // Any negative value is stored as -1, the no-limit marker.
        if (rem < 0) {
            rem = -1;
        }
        remaining = rem;
    }

    /**
     * @param l boolean true if this is the last block.
     */
    public void setLastBlock(boolean l) {
        lastBlock = l;
    }

    /**
     * @param r ByteInput to set to be used when this block acts
     *          as a reader.
     */
    public void setSource(final ByteInput r) {
        source = r;
    }

    /**
     * @param w ByteOutput to set to be used when this block acts
     *          as a writer.
     */
    public void setSink(final ByteOutput w) {
        sink = w;
    }

    /**
     * Read an unsigned byte from the underlying stream.
     * @return int the next byte of data, or -1 if the end of the
     *         stream is reached
     * @throws EncodingException if the stream is too short
     */
    @Override
    public int read() throws EncodingException {
        // After fillBuffer, a writeEnd of 0 means the source has no more data.
        if (readPos >= writeEnd) {
            fillBuffer();
            if (writeEnd == 0) {
                return -1;
            }
        }
        return (buffer[readPos++] & 0xFF);
    }

    /**
     * Reads some bytes from the underlying stream - at least one.
     * @param data byte[] the buffer into which the data is read
     * @param len int the maximum number of bytes to read
     * @return int the actual number of bytes read, or -1 if the
     *         end of the stream is reached
     * @throws EncodingException if the stream is too short
     */
    @Override
    public int read(byte[] data, int len) throws EncodingException {
        // The first byte goes through read(), so -1 is returned only when nothing at all is
        // available; a later empty refill ends the call early with a short count.
        int ret = read();
        if (ret == -1) {
            return ret;
        }
        data[0] = (byte) ret;
        ret = 1;
        --len;
        int offset = 0;
        while (len > 0) {
            if (readPos >= writeEnd) {
                fillBuffer();
                if (writeEnd == 0) {
                    return ret;
                }
            }
            int copy = len < (writeEnd - readPos)
                ? len : (writeEnd - readPos);

            // offset stays 0, so bytes land right after those already copied, at index ret.
            System.arraycopy(buffer, readPos, data, offset + ret, copy);
            len -= copy;
            readPos += copy;
            ret += copy;
        }

        return ret;
    }

    /**
     * Writes data into the buffer, flushing it whenever it is full.
     */
    @Override
    public void write(byte[] data, int len) throws EncodingException {
        int offset = 0;
        while (len > 0) {
            // The buffer holds 131072 bytes and is flushed once full, so writeEnd never passes its
            // length.
            if (writeEnd >= 131072) {
                flush();
            }
            int writeLen = Math.min(len, 131072 - writeEnd);
            System.arraycopy(data, offset, buffer, writeEnd, writeLen);
            writeEnd += writeLen;
            offset += writeLen;
            len -= writeLen;
        }
    }

    /**
     * Resets the read position to the start of the buffer.
     */
    public void reset() {
        readPos = 0;
    }

    public abstract int available();

    /**
     * Writes the buffered data and flushes the sink.
     */
    @Override
    public void flush() throws EncodingException {
        // Needs a sink; buffered data is handed on before the sink itself is flushed.
        drainBuffer();
        sink.flush();
    }

    /**
     * @param close boolean close underlying stream is set to true
     */
    @Override
    public void finish(boolean close) throws EncodingException {
        // Buffered data is flushed and onFinish runs before the last pending bytes go out. Their
        // length header uses false, unlike the true used for full chunks. In the old format
        // pending stays empty, so no trailing block is written.
        flush();
        onFinish();
        if (pending.size() > 0) {
            ByteStore lengthHeader = new ByteStore();
            writeBodyLength(lengthHeader, pending.size(), false);
            sink.write(lengthHeader.array(), lengthHeader.size());
            sink.write(pending.array(), pending.size());
            pending.reset();
        }
        if (close) {
            sink.finish(close);
        }
    }
}
