package FenvoZa;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SnappyInputStream extends InputStream {
   private InputStream source;
   private boolean closed;
   private ByteStore buffer;
   public static final byte[] SNAPPY_HEADER = new byte[]{-1, 6, 0, 0, 115, 78, 97, 80, 112, 89};
   /**
    * This is the largest uncompressed payload allowed in one framed chunk.
    */
   private static final int MAX_UNCOMPRESSED_CHUNK = 65536;

   public SnappyInputStream(InputStream source) {
      this.source = source;
      buffer = new ByteStore();
   }

   @Override
   public int read() {
      // Only the array form of read is supported.
      throw new ProtocolException("not implemented read()");
   }

   @Override
   public int read(byte[] dest, int offset, int length) throws IOException {
      // Chunks are decoded until enough bytes are buffered. Once anything is buffered, decoding
      // stops when the source reports nothing available, so a read can return fewer than length
      // bytes.
      while (buffer.size() < length && (buffer.size() == 0 || source.available() > 0)) {
         if (!readChunk()) break;
      }
      byte[] data = buffer.getBuffer();
      if (length >= buffer.size()) {
         int count = buffer.size();
         System.arraycopy(data, 0, dest, offset, count);
         buffer.clear();
         // -1 means end of stream only when nothing was buffered and bytes were requested.
         return count == 0 && length > 0 ? -1 : count;
      }
      System.arraycopy(data, 0, dest, offset, length);
      // If 100 bytes are buffered and length is 40, 40 are copied and the remaining 60 stay at the
      // front.
      buffer.remove(0, length);
      return length;
   }

   @Override
   public void close() {
      if (!closed) {
         closed = true;
         try {
            source.close();
         } catch (IOException e) {
            throw new ProtocolException(e);
         }
      }

   }

   // Reads one framed chunk and appends its data to the buffer.
   private boolean readChunk() throws IOException {
      int type = source.read();
      if (type < 0) {
         return false;
      }
      byte[] lengthBytes = new byte[3];
      readFully(lengthBytes);
      // The length is 24-bit little-endian. For example, the bytes 0x10, 0x00, 0x01 give 16 +
      // 65536 = 65552.
      int length = (lengthBytes[0] & 0xFF) | ((lengthBytes[1] & 0xFF) << 8) | ((lengthBytes[2] & 0xFF) << 16);
      // 0xFF and 0x80-0xFE are skipped, 0x00 is compressed data, 0x01 is uncompressed data, and
      // 0x02-0x7F fails.
      if (type == 0xFF) {
         source.skipNBytes(length);
      } else if (type == 0x00) {
         byte[] crcBytes = new byte[4];
         readFully(crcBytes);
         long expectedCrc = (crcBytes[0] & 0xFFL) | ((crcBytes[1] & 0xFFL) << 8) | ((crcBytes[2] & 0xFFL) << 16)
               | ((crcBytes[3] & 0xFFL) << 24);
         // The chunk length includes the 4-byte CRC, so a shorter chunk is malformed.
         if (length < crcBytes.length) {
            throw new ProtocolException("Snappy format error, invalid chunk length");
         }
         byte[] payload = new byte[length - crcBytes.length];
         readFully(payload);
         ByteArrayInputStream stream = new ByteArrayInputStream(payload);
         SnappyDecoder decoder = new SnappyDecoder(stream);
         decoder.readHeader();
         long uncompressedLength = decoder.getUncompressedLength() & 0xFFFFFFFFL;
         if (uncompressedLength > MAX_UNCOMPRESSED_CHUNK) {
            throw new ProtocolException("Snappy format error, invalid uncompressed length");
         }
         byte[] decoded = new byte[(int) uncompressedLength];
         int decodedLength = decoder.read(decoded);
         Crc32c crc = new Crc32c();
         crc.update(decoded, 0, decodedLength);
         // The CRC covers the decompressed bytes, not the payload as read.
         if (maskedCrc(crc.getValue()) != expectedCrc) {
            throw new ProtocolException("CRC failed.");
         }

         buffer.appendRange(decoded, 0, decodedLength);
      } else if (type == 0x01) {
         byte[] crcBytes = new byte[4];
         readFully(crcBytes);
         long expectedCrc = (crcBytes[0] & 0xFFL) | ((crcBytes[1] & 0xFFL) << 8) | ((crcBytes[2] & 0xFFL) << 16)
               | ((crcBytes[3] & 0xFFL) << 24);
         if (length < crcBytes.length || length - crcBytes.length > MAX_UNCOMPRESSED_CHUNK) {
            throw new ProtocolException("Snappy format error, invalid chunk length");
         }
         byte[] payload = new byte[length - crcBytes.length];
         readFully(payload);

         Crc32c crc = new Crc32c();
         crc.update(payload, 0, payload.length);

         if (maskedCrc(crc.getValue()) != expectedCrc) {
            throw new ProtocolException("CRC failed.");
         }

         buffer.append(payload);
      } else if (type >= 0x80 && type <= 0xfe) {
         source.skipNBytes(length);
      } else if (type >= 2 && type <= 0x7f) {
         throw new ProtocolException("Snappy format error, unskippable block");
      }
      return true;
   }

   /**
    * Rotates the 32-bit CRC right by 15 and adds a constant, keeping 32 bits. Bits the left shift
    * pushes above bit 31 are dropped by the final mask.
    */
   public long maskedCrc(long l) {
      l &= 0xffffffffL;
      final long rotated = (l >> 15) | (l << 17) & ~0l;
      return (rotated + 0xa282ead8) & 0xFFFFFFFFL;
   }

   /**
    * Fills the whole array or throws. A short stream never yields a partial read.
    */
   private void readFully(byte[] target) throws IOException {
      int offset = 0;
      int read = 0;
      int len = target.length;
      while (len > 0) {
         read = source.read(target, offset, len);
         if (read <= 0) {
            throw new ProtocolException("stream end");
         }
         offset = offset + read;
         len = len - read;
      }
   }
}
