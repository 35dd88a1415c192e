package FenvoZa;

/**
 * Finds the characters to escape in a text, or the backslash sequences to unescape.
 */
class EscapeScanner
{
   /** Characters that are written with a backslash before them. */
   public static final String SPECIAL_CHARS = "\\\t\n\r\f\b\"'";
   /** The letter after the backslash for each of SPECIAL_CHARS. */
   public static final String ESCAPE_SEQUENCES = "\\tnrfb\"'";

   private final String text;
   private final String table;
   private char current;

   public EscapeScanner(String text, String table) {
      this.text = text;
      this.table = table;
   }

   /**
    * The index of the next character of the table (escaped false), or of the next backslash followed by a
    * character of the table (escaped true), from the given index on; -1 if there is none.
    */
   public int indexOf(int from, boolean escaped) {
      String other = table.equals(SPECIAL_CHARS) ? ESCAPE_SEQUENCES : SPECIAL_CHARS;
      for (int i = from; i < text.length(); i++) {
         int k = escaped ? (text.charAt(i) == '\\' && i + 1 < text.length() ? table.indexOf(text.charAt(i + 1)) : -1)
            : table.indexOf(text.charAt(i));
         if (k >= 0) {
            current = other.charAt(k);
            return i;
         }
      }
      return -1;
   }

   /** The character to write for the one found: its escape letter, or the character an escape stands for. */
   public char current() {
      return current;
   }
}
