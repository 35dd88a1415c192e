package FenvoZa;

/** How JsonDocument writes a value: as a string, a number, a boolean, a date-time string or raw JSON text. */
public class JsonValueType {
   public static final int STRING = 0;
   public static final int TEXT = STRING;
   public static final int DEFAULT = STRING;
   public static final int NUMBER = 1;
   public static final int INTEGER = NUMBER;
   public static final int BOOLEAN = 2;
   public static final int DATE_TIME = 3;
   public static final int RAW = 4;
}
