/*
 * Converts between error forms. An ErrorMessage or an ErrorInfo becomes a DriverException through
 * toException. Other throwables are wrapped in an HttpException unless they already are one.
 * Several methods return their argument unchanged, and the wrap variants differ in where the code,
 * message and cause come from.
 */
package FenvoZa;

public class ExceptionUtils
{
    public static HttpException fromMessage(ErrorMessage message)
    {
        return toException(message.toError());
    }

    public static HttpException create(ErrorDetails error)
    {
        return error;
    }

    public static HttpException notSupported(ErrorDetails error)
    {
        return error;
    }

    public static HttpException create(ErrorInfo error)
    {
        return toException(error);
    }

    public static HttpException wrap(Throwable e)
    {
        if (e instanceof HttpException)
        {
            return (HttpException) e;
        }
        // Any other throwable gets a null code and its own message, and it stays as the cause.
        return new HttpException(null, StringUtil.getMessage(e), e);
    }

    public static HttpException wrap(Throwable e, String message)
    {
        // The code is kept only when e is itself an HttpException; the given message replaces e's.
        return new HttpException(e instanceof HttpException ? ((HttpException) e).getCode() : null, message, e);
    }

    public static HttpException wrap(Throwable e, ErrorInfo info)
    {
        // The numeric code becomes text, so 404 becomes "404".
        return new HttpException(String.valueOf(info.getCode()), info.getMessage(), e);
    }

    public static DriverException toException(ErrorInfo error)
    {
        return new DriverException(error);
    }

    public static DriverException toValidationException(ErrorInfo error)
    {
        return new DriverException(error);
    }

    public static String getErrorCode(HttpException e)
    {
        // A null exception gives a null code instead of failing.
        return e == null ? null : e.getCode();
    }

    public static String getCode(HttpException e)
    {
        return getErrorCode(e);
    }

    public static boolean isHttpException(Throwable e)
    {
        return e instanceof HttpException;
    }

    public static HttpException rethrow(HttpException e)
    {
        return e;
    }

    public static HttpException toHttpException(HttpException details)
    {
        return details;
    }

    /** The details as the error, caused by e. */
    public static HttpException wrapWithDetails(Throwable e, HttpException details)
    {
        // initCause throws IllegalStateException once a cause is set, so a cause already present
        // is kept and e is not attached.
        if (details.getCause() == null)
        {
            details.initCause(e);
        }
        return details;
    }

    public static HttpException createAuthException(HttpException details)
    {
        return details;
    }

    public static HttpException createHttpException(HttpException details)
    {
        return details;
    }

    public static HttpException createNotFoundException(HttpException details, HttpException cause)
    {
        // A null cause, or details that already have a cause, leave details as they are.
        if (cause != null && details.getCause() == null)
        {
            details.initCause(cause);
        }
        return details;
    }
}
