/*
 * Resolves a charset name after trimming it; unknown, malformed or null names become an
 * HttpException.
 */
package FenvoZa;

import java.nio.charset.Charset;

public class CharsetLookup {
   public static Charset forName(String name) throws HttpException {
      try {
         return Charset.forName(name.trim());
      } catch (RuntimeException e) {
         throw Messages.formatError("Unknown character set [{0}].", name);
      }
   }
}
