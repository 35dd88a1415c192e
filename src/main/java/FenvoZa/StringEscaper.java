/*
 * Adds and removes backslash escapes using EscapeScanner, and checks whether a string parses as a
 * file system path.
 */
package FenvoZa;

import java.nio.file.Paths;

/**
 * Backslash escaping helpers for strings.
 */
class StringEscaper
{
   /**
    * escape a string. Prefixes each special character with a backslash.
    */
   public static String escape(String str) {
      if (str == null || str.length() == 0) {
         return str;
      }
      EscapeScanner st = new EscapeScanner(str, EscapeScanner.SPECIAL_CHARS);
      int index = 0;
      int fromIndex = 0;
      StringBuilder b = null;
      while ((index = st.indexOf(fromIndex, false)) >-1) {
         // The builder is created only on the first match, so a string with nothing to escape is
         // returned as the same instance. Twice the length fits the case where every character is
         // escaped.
         if (b == null) {
            b = new StringBuilder(str.length() * 2);
         }
         b.append(str, fromIndex, index);
         b.append('\\').append(st.current());
         
         fromIndex = index + 1;
      }
      if (b != null) {
         b.append(str, fromIndex, str.length());
         str = b.toString();
      }
      return str;
   }
   public static String unescape(String str) {
      if (str == null || str.length() == 0) {
         return str;
      }
      EscapeScanner st = new EscapeScanner(str, EscapeScanner.ESCAPE_SEQUENCES);
      int index = 0;
      int fromIndex = 0;
      StringBuilder b = null;
      while ((index = st.indexOf(fromIndex, true)) >-1) {
         if (b == null) {
            b = new StringBuilder(str.length() * 2);
         }
         b.append(str, fromIndex, index);
         b.append(st.current());
         
         // Each escape sequence is two characters long, so scanning resumes after both.
         fromIndex = index + 2;
      }
      if (b != null) {
         b.append(str, fromIndex, str.length());
         str = b.toString();
      }
      return str;
   }
   public static boolean isValidPath(String filePath) {
		boolean isValid = false;
		try
		{
			Paths.get(filePath);
			isValid = true;
		} catch (Exception ignore) {}
		return isValid;
	}
}
