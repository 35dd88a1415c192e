package FenvoZa;

import java.util.Base64;

public class Base64Codec {
   /** singleLine: no MIME line breaks. */
   public static byte[] encode(byte[] data, boolean singleLine) {
      return (singleLine ? Base64.getEncoder() : Base64.getMimeEncoder()).encode(data);
   }
}
