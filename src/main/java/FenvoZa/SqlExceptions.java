/*
 * Tags driver errors as transient and decides which exceptions count as transient.
 */
package FenvoZa;

class SqlExceptions extends ExceptionUtils {

  public static DriverException wrap(ErrorInfo ex) {
    return new DriverException(ex).withTag(new TransientErrorTag());
  }

  public static boolean isTransient(HttpException ex) {
    // Driver exceptions count only with the tag wrap adds; procedure exceptions always count.
    if (ex instanceof DriverException) {

      return ((DriverException) ex).getTag() instanceof TransientErrorTag;

    } else if (ex instanceof ProcedureException) {

      return true;
    }

    return false;
  }
}
