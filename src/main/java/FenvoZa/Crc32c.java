/*
 * Wraps java.util.zip.CRC32C: update adds byte ranges, and getValue returns the running checksum.
 */
package FenvoZa;

import java.util.zip.CRC32C;

final class Crc32c {
   private final CRC32C crc = new CRC32C();

   void update(byte[] data, int off, int len) {
      crc.update(data, off, len);
   }

   long getValue() {
      return crc.getValue();
   }
}
