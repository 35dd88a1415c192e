package FenvoZa;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.CRC32C;
import java.util.zip.GZIPOutputStream;
import org.junit.jupiter.api.Test;

class CompressJobsTest {
    // python3: lzma.compress(text, format=FORMAT_RAW, filters=[{"id": FILTER_LZMA2, "dict_size": 65536}])
    static byte[] lzma2() throws Exception {
        try (InputStream in = CompressJobsTest.class.getResourceAsStream("/compress-lzma2.bin")) {
            return in.readAllBytes();
        }
    }

    @Test
    void lzma2DecodesPythonOutput() throws Exception {
        String[] s = {"The quick brown fox jumps over the lazy dog.\n", "Pack my box with five dozen liquor jugs!\n",
                "How vexingly quick daft zebras jump; ", "Sphinx of black quartz, judge my vow.\n"};
        StringBuilder text = new StringBuilder();
        // This must rebuild exactly the text stored in the resource. x overflows int and wraps mod
        // 2^32; bits 16-17 pick a sentence and bits 20-24 a repeat count of 1 to 32. From x = 7
        // the first step gives 3429651764 unsigned, which picks sentence 0 repeated 7 times.
        for (int x = 7; text.length() < 300000; ) {
            x = x * 1103515245 + 12345;
            text.append(s[x >>> 16 & 3].repeat(1 + (x >>> 20 & 31)));
        }
        // 65536 is the dictionary size the resource was made with.
        byte[] out = new LzmaInputStream(new ByteArrayInputStream(lzma2()), 65536).readAllBytes();
        assertArrayEquals(text.toString().getBytes(), out);
    }

    @Test
    void lzma2FlippedByteIsCorrupt() throws Exception {
        byte[] data = lzma2();
        // One flipped bit in the middle must be reported as corrupt, not decoded to wrong text.
        data[data.length / 2] ^= 0x10;
        assertThrows(CorruptDataException.class,
                () -> new LzmaInputStream(new ByteArrayInputStream(data), 65536).readAllBytes());
    }

    @Test
    void rangeCodedBitsDecodeToThemselves() throws Exception {
        RangeEncoder enc = new RangeEncoder(64);
        short[] tree = new short[256];
        ShortArrays.fillDefaults(tree);
        for (char c : "ABBA".toCharArray())
            enc.encodeBitTree(tree, c);
        enc.encodeDirectBits(42, 6);
        // flush returns the number of coded bytes, which the decoder is given on init.
        int n = enc.flush();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        enc.writeTo(bytes);
        RangeDecoder dec = new RangeDecoder(64);
        dec.init(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), n);
        // Encoding adapted the probabilities in tree, so they are reset to let the decoder start
        // from the state the encoder started from.
        ShortArrays.fillDefaults(tree);
        for (char c : "ABBA".toCharArray())
            assertEquals(c, dec.bitTreeDecode(tree));
        assertEquals(42, dec.decodeDirectBits(6));
        dec.normalize();
        assertTrue(dec.isFinished());
    }

    @Test
    void matchFindersFindRepeats() {
        // Both finder kinds must give the same matches.
        for (int kind : new int[] {4, 20}) {
            MatchFinder mf = MatchFinder.create(4096, 0, 0, 32, 273, kind, 0);
            byte[] data = "abcabcabcabcxyzabcab".getBytes();
            mf.fillWindow(data, 0, data.length);
            mf.setFinishing();
            // At position 3 the text repeats with period 3 for 9 bytes until "xyz". Distances come
            // out one less than the real gap, so gap 3 reads 2.
            mf.skip(3);
            Matches m = mf.findMatches();
            assertEquals("1 9 2", m.count + " " + m.len[0] + " " + m.dist[0]);
            // At position 15, "abc" matches at gap 6 (reported 5) and the longer "abcab" at gap 9
            // (reported 8), its length capped by the end of data. Farther matches of length 5 are
            // not listed.
            mf.skip(11);
            m = mf.findMatches();
            assertEquals("2 3 5 5 8", m.count + " " + m.len[0] + " " + m.dist[0] + " " + m.len[1] + " " + m.dist[1]);
        }
    }

    @Test
    void matchFindersTakeTheBytesLeftAtAFlush() {
        for (int kind : new int[] {4, 20}) {
            MatchFinder mf = MatchFinder.create(4096, 0, 0, 32, 273, kind, 0);
            byte[] data = "0123456789ABCDEFGxyzQxyzQ!".getBytes();
            mf.fillWindow(data, 0, 20);
            mf.setLimitBehind(); // flush: the last bytes wait for more input
            mf.skip(20);
            mf.fillWindow(data, 20, 6);
            mf.setFinishing();
            // The match source starts at 17, in the tail held back at the flush. It is found only
            // if those bytes are still indexed once more input arrives.
            mf.skip(1);
            Matches m = mf.findMatches(); // "xyzQ" 4 bytes back
            assertEquals("1 4 3", m.count + " " + m.len[0] + " " + m.dist[0]);
        }
    }

    /**
     * Writes one framing chunk: a type byte, then a 3-byte little-endian length of which only the
     * low byte is set, so body plus CRC must stay under 256 bytes. The length counts the 4 CRC
     * bytes.
     */
    static void chunk(ByteArrayOutputStream out, int type, String body, String crcOf) {
        int len = body.length() + (crcOf == null ? 0 : 4);
        out.writeBytes(new byte[] {(byte) type, (byte) len, 0, 0});
        if (crcOf != null) {
            CRC32C crc = new CRC32C();
            crc.update(crcOf.getBytes());
            int c = (int) crc.getValue();
            // The CRC32C is masked by rotating it right 15 bits and adding a constant, then stored
            // little-endian.
            c = (c >>> 15 | c << 17) + 0xA282EAD8;
            out.writeBytes(new byte[] {(byte) c, (byte) (c >> 8), (byte) (c >> 16), (byte) (c >> 24)});
        }
        out.writeBytes(body.getBytes());
    }

    /**
     * The CRC is taken over crcText, not the body, so the check passes only when crcText equals
     * what the body decodes to.
     */
    static InputStream snappy(String crcText) {
        // literal, copy (offset 20), short literal, overlapping copy (offset 1), literal
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        chunk(out, 0xFF, "sNaPpY", null);
        chunk(out, 0x00, "\54\114The quick brown fox \31\24\20jumps\36\1\0\0!", crcText);
        // A 0xFE chunk is skippable padding and must add nothing to the output.
        chunk(out, 0xFE, "pad", null);
        chunk(out, 0x01, "[plain]", "[plain]");
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Test
    void snappyFramedStreamDecodes() throws Exception {
        String text = "The quick brown fox The quick jumpsssssssss!";
        // With true the stream looks for the identifier chunk. Input without it passes through
        // unchanged, as the "raw" case shows.
        assertEquals(text + "[plain]", new String(new SwitchingInputStream(snappy(text), true).readAllBytes()));
        assertEquals("raw",
                new String(new SwitchingInputStream(new ByteArrayInputStream("raw".getBytes()), true).readAllBytes()));
        // One extra character changes the CRC, and that must be refused.
        assertThrows(ProtocolException.class, () -> new SnappyInputStream(snappy(text + "?")).readAllBytes());
    }

    @Test
    void zipAesExtraFieldAndDosTime() throws Exception {
        ZipEntryHeader entry = new ZipEntryHeader("a.txt");
        entry.setAesEncrypted(true);
        // The bytes are a little-endian version 2, the two-letter id, strength 3 and the real
        // method as two little-endian bytes. getMethod gives that method, while the effective
        // method is 99.
        entry.parseAesExtraData(new byte[] {2, 0, 'A', 'E', 3, 8, 0});
        assertEquals("3 8 99", entry.getAesStrength() + " " + entry.getMethod() + " " + entry.getEffectiveMethod());
        assertTrue(entry.isAesVersion2() && entry.isEncrypted());
        // Calendar months count from 0, and the default time zone is used on both sides. DOS time
        // keeps seconds in 2-second steps, so only even seconds with zero milliseconds round-trip
        // exactly. Here the low half 0x63C5 holds hour 12, minute 30 and 5 two-second steps.
        long t = new java.util.GregorianCalendar(2025, 0, 12, 12, 30, 10).getTimeInMillis();
        entry.setLastModified(t);
        assertEquals(0x5A2C63C5, entry.getDosTime());
        assertEquals(t, entry.dosTimeToMillis(0x5A2C63C5));
    }

    @Test
    void bitReaderReadsCodes() throws Exception {
        BitInputBuffer bits = new BitInputBuffer();
        bits.fill(new ByteArrayInputStream("ABCDEFGHI".getBytes()));
        // Bits are taken least significant first. 65 is all of 'A' plus the 0 low bit of 'B'. 417
        // is the other 7 bits of 'B' (33) plus the low 2 bits of 'C' (3 << 7). That leaves 72 - 18
        // = 54 bits.
        assertEquals(65 + " " + 417 + " " + 54, bits.readBits(9) + " " + bits.readBits(9) + " " + bits.remainingBits());
        bits.alignTo(9);
        assertTrue(bits.hasBits(9));
    }

    /**
     * One class serves both as the writer, draining into the sink, and, fed from a byte stream, as
     * the source the reader pulls from.
     */
    static class Body extends BufferedCodecStream {
        final ByteArrayInputStream in;

        Body(ByteArrayInputStream in) {
            this.in = in;
            tag = 11;
        }

        protected void fillBuffer() {
            readPos = 0;
            // read gives -1 at end of input; clamping to 0 reports an empty buffer instead.
            writeEnd = Math.max(0, in.read(buffer, 0, buffer.length));
        }

        protected void drainBuffer() {
            writeChunk(buffer, writeEnd);
            writeEnd = 0;
        }

        public int available() {
            return writeEnd - readPos;
        }
    }

    @Test
    void packetBodyStreamWritesPartialBlocksAndReadsThemBack() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The writer never fills its buffer, so it needs no input stream.
        Body w = new Body(null);
        w.setSink(new ByteOutput() {
            public void write(byte[] d, int n) { out.write(d, 0, n); }
            public void flush() {}
            public void finish(boolean close) {}
        });
        // 300000 bytes make two partial blocks of 2^17 = 131072 and a last block of 300000 -
        // 262144 = 37856. Headers sit at 1, at 1 + 1 + 131072 = 131074, and at 131074 + 1 + 131072
        // = 262147.
        byte[] data = new byte[300000];
        new java.util.Random(1).nextBytes(data);
        w.write(data, data.length);
        w.finish(true);
        byte[] o = out.toByteArray();
        // tag 11 new format, two partial blocks of 2^17, then a five-octet length of 37856
        assertEquals("cb f1 f1 ff 0 0 93 e0", String.format("%x %x %x %x %x %x %x %x", o[0], o[1], o[131074],
                o[262147], o[262148], o[262149], o[262150], o[262151]));
        Body r = new Body(null);
        // The source starts after the tag byte, at the first length octet.
        r.setSource(new Body(new ByteArrayInputStream(o, 1, o.length - 1)));
        r.setLastBlock(true);
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        byte[] b = new byte[5000];
        for (int n; (n = r.readFromSource(b, b.length)) > 0; )
            back.write(b, 0, n);
        assertArrayEquals(data, back.toByteArray());
    }

    @Test
    void httpBodyStoresOrReadsCompressedSource() throws Exception {
        HttpBody body = new HttpBody();
        body.setHeaders(new Vector<>(Arrays.asList(new Header("Type", "text"))));
        body.setBody("x".getBytes());
        assertEquals("x text", new String(body.getBody()) + " " + body.getHeaders().entries().get(0).getValue());
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (OutputStream z = new GZIPOutputStream(gz)) {
            z.write("zipped body".getBytes());
        }
        // true marks the bytes as gzip data, which getBody unpacks.
        body.setSource(gz.toByteArray(), true);
        assertEquals("zipped body", new String(body.getBody()));
        boolean[] closed = {false};
        // With false the stream is read as it is, and it must be closed once read.
        body.setSource(new ByteArrayInputStream("plain".getBytes()) {
            @Override
            public void close() {
                closed[0] = true;
            }
        }, false);
        assertEquals("plain", new String(body.getBody()));
        assertTrue(closed[0]);
    }

    @Test
    void thriftStreamForwardsAndMapsErrors() throws Exception {
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        boolean[] finished = {false};
        // The transport fails any write that starts with '!'. The stream must pass that
        // HttpException on as the cause of an IOException.
        ThriftOutputStream out = new ThriftOutputStream(new ThriftTransport() {
            public void write(byte[] b, int off, int len) throws HttpException {
                if (b[off] == '!')
                    throw new HttpException("500", "refused");
                sent.write(b, off, len);
            }
            public void finish() { finished[0] = true; }
        });
        out.write("ab".getBytes());
        out.write('c');
        out.finish();
        assertEquals("abc true", sent + " " + finished[0]);
        IOException e = assertThrows(IOException.class, () -> out.write('!'));
        assertInstanceOf(HttpException.class, e.getCause());
    }
}
