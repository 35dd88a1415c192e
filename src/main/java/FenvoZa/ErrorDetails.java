/*
 * A Builder collects the category, the message and string properties, and build passes the
 * exception.code property on as the HttpException code. The built object keeps the builder's
 * property table, and toMessage and toException both return the object itself.
 */
package FenvoZa;

import java.util.Hashtable;

/**
 * An error described by category, code ("exception.code"), named properties and message; it is itself the exception.
 */
public class ErrorDetails extends HttpException {
   private final ErrorCategory category;
   private final Hashtable<String, String> properties;

   private ErrorDetails(Builder b) {
      // A builder that never had state or an exception.code attribute passes a null code.
      super(b.properties.get("exception.code"), b.message);
      this.category = b.category;
      this.properties = b.properties;
   }

   public ErrorCategory getCategory() {
      return this.category;
   }

   public String getProperty(String name) {
      return this.properties.get(name);
   }

   public ErrorDetails toMessage() {
      return this;
   }

   public ErrorDetails toException() {
      return this;
   }

   public static class Builder {
      /**
       * The category stays HTTP unless category is called.
       */
      private ErrorCategory category = ErrorCategory.HTTP;
      private final Hashtable<String, String> properties = new Hashtable<String, String>();
      private String message;

      /** The error's code (as "exception.code"). */
      public Builder state(int code) {
         // state(404) stores "404", which build then uses as the exception code.
         return attribute("exception.code", String.valueOf(code));
      }

      public Builder category(ErrorCategory category) {
         this.category = category;
         return this;
      }

      public Builder attribute(String name, String value) {
         // A null name or value is dropped without error, because Hashtable rejects nulls; a
         // repeated name replaces the earlier value.
         if (name != null && value != null) this.properties.put(name, value);
         return this;
      }

      /**
       * property, withDetail and withProperty all do the same as attribute.
       */
      public Builder property(String name, String value) {
         return attribute(name, value);
      }

      public Builder withDetail(String name, String value) {
         return attribute(name, value);
      }

      public Builder withProperty(String name, String value) {
         return attribute(name, value);
      }

      public Builder message(String message) {
         this.message = message;
         return this;
      }

      /**
       * Messages.format fills {0}, {1}... from args, and the result replaces any earlier message.
       */
      public Builder format(String pattern, Object... args) {
         return message(Messages.format(pattern, args));
      }

      public ErrorDetails build() {
         return new ErrorDetails(this);
      }
   }
}
