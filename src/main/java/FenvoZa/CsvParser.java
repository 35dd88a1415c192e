/*
 * Feeds characters through a state machine that builds one value at a time and reports it at a
 * delimiter or line end. The state carries across write calls, so a quote or a CR split between
 * two pieces is finished on the next call; close must be called to report a last row that has no
 * line end.
 */
package FenvoZa;

import java.io.Writer;

/**
 * Reads CSV text written to it in pieces of any size and tells its CsvOutput of each value and row end. Rows end at
 * LF or CRLF; blank lines are skipped; close() ends a last row that has no line end.
 */
public class CsvParser extends Writer {
   private final CsvOutput output;
   private final char delimiter;
   private final boolean quotes;
   private final StringBuilder value = new StringBuilder();
   private boolean inRow;
   private boolean quoted;
   /**
    * While inside quotes, delimiters, CR and LF are kept as data; only a quote leaves this state.
    */
   private boolean inQuotes;
   /**
    * Set right after a closing quote, so that a quote straight after it counts as an escaped
    * quote.
    */
   private boolean afterQuote;
   /**
    * A CR is held until the next character shows whether it begins CRLF; a lone CR is then kept in
    * the value.
    */
   private boolean pendingCr;

   public CsvParser(CsvOutput output, String delimiter, CsvSettings.QuoteMode mode) {
      this.output = output;
      this.delimiter = delimiter.charAt(0);
      // Quoting applies only with QuoteMode.TRUE; in any other mode '"' is an ordinary character.
      this.quotes = mode == CsvSettings.QuoteMode.TRUE;
   }

   public void parse(String text) {
      write(text.toCharArray(), 0, text.length());
   }

   @Override
   public void write(char[] buf, int off, int len) {
      for (int i = off; i < off + len; i++) {
         char c = buf[i];
         if (this.inQuotes) {
            if (c == '"') {
               this.inQuotes = false;
               this.afterQuote = true;
            } else {
               this.value.append(c);
            }
            continue;
         }
         if (this.pendingCr) {
            this.pendingCr = false;
            if (c != '\n') this.value.append('\r');
         }
         // Trace of "a""b": the first quote opens at an empty value, a is read, the next quote
         // closes, the one after it appends '"' and reopens, and b is read, giving a"b. A quote
         // inside unquoted text stays literal.
         if (c == '"' && this.quotes && (this.afterQuote || (this.value.length() == 0 && !this.quoted))) {
            if (this.afterQuote) this.value.append('"');
            this.inQuotes = true;
            this.quoted = true;
            this.afterQuote = false;
            this.inRow = true;
         } else if (c == this.delimiter) {
            endValue();
         } else if (c == '\r') {
            this.pendingCr = true;
         } else if (c == '\n') {
            endRow();
         } else {
            this.value.append(c);
            this.afterQuote = false;
            this.inRow = true;
         }
      }
   }

   private void endValue() {
      this.output.addValue(this.value.toString());
      this.value.setLength(0);
      this.quoted = false;
      this.afterQuote = false;
      this.inRow = true;
   }

   private void endRow() {
      // A line end with nothing read since the last one, such as a blank line, reports nothing. A
      // delimiter sets inRow, so "a," ends with an empty last value.
      if (this.inRow) {
         endValue();
         this.output.endRow();
      }
      this.inRow = false;
   }

   @Override
   public void flush() {
   }

   @Override
   public void close() {
      // A CR still pending at the end of input is dropped, not appended.
      this.pendingCr = false;
      endRow();
   }
}
