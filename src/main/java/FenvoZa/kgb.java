package FenvoZa;

/** ExceptionUtils under the names StoredProcedure calls. */
public class kgb {
    public static HttpException c(Exception e, String message) {
        return ExceptionUtils.wrap(e, message);
    }

    public static HttpException a(Exception e) {
        return ExceptionUtils.wrap(e);
    }
}
