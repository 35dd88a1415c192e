/*
 * Decodes one block in two calls. readHeader must run first: it reads the declared uncompressed
 * length and caps the window to it. read then consumes the rest of the stream, replays literal and
 * back-reference elements into the window, checks that the output equals the declared length, and
 * copies the result out.
 */
package FenvoZa;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one Snappy block: a varint length, then literal and copy elements written through a SlidingWindow.
 */
final class SnappyDecoder {
   private final InputStream source;
   private final SlidingWindow window = new SlidingWindow();
   private int length;

   SnappyDecoder(InputStream source) {
      this.source = source;
   }

   void readHeader() throws IOException {
      // Reads a varint: 7 bits per byte, lowest group first, and a set high bit means another byte
      // follows. For example, 0xE8 0x07 gives 104 | 7 << 7 = 1000. A sixth byte (shift 35) or end
      // of stream throws.
      for (int shift = 0; ; shift += 7) {
         int b = source.read();
         if (b < 0 || shift > 28) {
            throw corrupt();
         }
         length |= (b & 0x7F) << shift;
         if (b < 0x80) {
            break;
         }
      }
      // Masking passes a length with the top bit set as a positive long instead of a negative one.
      window.setWriteLimit(length & 0xFFFFFFFFL);
   }

   int getUncompressedLength() {
      return length;
   }

   int read(byte[] out) throws IOException {
      byte[] data = source.readAllBytes();
      int pos = 0;
      try {
         while (pos < data.length) {
            int tag = data[pos++] & 0xFF;
            int len = tag >>> 2;
            int offset;
            switch (tag & 3) {
               case 0:
                  // Literal lengths of 60 to 63 mean that 1 to 4 little-endian length bytes
                  // follow. pos skips them using the tag's own value, because len has been
                  // overwritten.
                  if (len >= 60) {
                     len = littleEndian(data, pos, len - 59);
                     pos += (tag >>> 2) - 59;
                  }
                  // Lengths are stored minus one. A 4-byte length that overflows to zero or below
                  // is caught by ++len <= 0.
                  if (++len <= 0 || len > data.length - pos
                        || !window.tryFastWrite(data, pos, data.length - pos, len) && !window.write(data, pos, len)) {
                     throw corrupt();
                  }
                  pos += len;
                  continue;
               case 1:
                  // One-byte-offset copy: tag bits 5-7 give the high offset bits and bits 2-4 give
                  // the length 4..11. For example, tag 0x2D gives len 4 + 3 = 7 and offset 256 +
                  // the next byte.
                  offset = (tag >>> 5) << 8 | data[pos++] & 0xFF;
                  len = 4 + (len & 7);
                  break;
               case 2:
                  offset = littleEndian(data, pos, 2);
                  pos += 2;
                  len++;
                  break;
               default:
                  offset = littleEndian(data, pos, 4);
                  pos += 4;
                  len++;
            }
            // An offset of 0, or a copy the window cannot satisfy, marks the block corrupt.
            if (offset <= 0 || !window.copyFromHistory(offset, len)) {
               throw corrupt();
            }
         }
      } catch (IndexOutOfBoundsException e) {
         throw corrupt();
      }
      if (window.available() != length) {
         throw corrupt();
      }
      // Returns the number of bytes the window copies into out, bounded by out.length.
      return window.read(out, 0, out.length);
   }

   private static int littleEndian(byte[] data, int pos, int n) {
      int value = 0;
      while (n-- > 0) {
         // Walks from the last byte back, so bytes 0x34 0x12 give 0x1234.
         value = value << 8 | data[pos + n] & 0xFF;
      }
      return value;
   }

   private static ProtocolException corrupt() {
      return new ProtocolException("Snappy format error, corrupt block");
   }
}
