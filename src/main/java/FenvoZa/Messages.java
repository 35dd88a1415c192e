package FenvoZa;

/** Message texts: placeholders {0}, {1}... filled in, and errors made from them. */
public class Messages {
   public static final Messages INSTANCE = new Messages();

   /** The text of a message key. */
   public String get(String key) {
      return localize(key);
   }

   public static String localize(String text) {
      return text;
   }

   public static String format(String pattern, Object... args) {
      return StringUtil.format(pattern, args);
   }

   /** An error being built from the pattern and arguments (category, properties), as ErrorDetails.Builder. */
   public static ErrorDetails.Builder builder(String pattern, Object... args) {
      return new ErrorDetails.Builder().format(pattern, args);
   }

   public static HttpException createError(String message) {
      return new HttpException(null, message);
   }

   public static HttpException configurationError(String message) {
      return createError(message);
   }

   public static HttpException error(String message) {
      return createError(message);
   }

   public static HttpException badRequest(String message) {
      return createError(message);
   }

   public static HttpException unsupported(String pattern, Object... args) {
      return formatError(pattern, args);
   }

   public static HttpException formatError(String pattern, Object... args) {
      return createError(format(pattern, args));
   }
}
