/*
 * Handles JSON API responses by turning error codes found in the body into exceptions.
 * configureJsonPaths switches the request to JSON and registers where the error code, message and
 * retry markers are found, and the parser is built against that request. onResponse first handles
 * transport exceptions, then parses non-empty 200 bodies. An OAuth code raises an authorization
 * exception. Any other code raises a not-found or a generic HTTP exception, unless that code is
 * ignored. The setters configure the ignore list and not-found handling and should be called
 * before responses arrive.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class JsonResponseHandler implements ResponseHandler {
    protected static final String[] oauthErrorCodes;
    protected static final String[] retryErrorCodes;
    protected static final String[] notFoundCodes;
    public static final String[] skipErrorCodes;
    protected JsonErrorParser jsonParser;
    private String[] ignoredCodes;
    private boolean throwOnNotFound;
    
    /**
     * Not-found translation is off by default until setThrowOnNotFound(true).
     */
    public JsonResponseHandler(final HttpRequest httpRequest, final boolean includeReasons) throws HttpException {
        this.throwOnNotFound = false;
        configureJsonPaths(httpRequest, includeReasons);
        this.jsonParser = new JsonErrorParser("json", httpRequest);
    }
    
    /**
     * With includeReasons true, the code list and the message list each get a second path under
     * result/reasons, so both locations are registered as candidates.
     */
    public static void configureJsonPaths(final HttpRequest httpRequest, final boolean includeReasons) throws HttpException {
        httpRequest.setFormat("json");
        final Hashtable<String, Object> ht = new Hashtable<String, Object>();
        final List<String> path = new ArrayList<String>();
        path.add("/json/errors/[1]/code");
        if (includeReasons) {
            path.add("/json/result/[1]/reasons/[1]/code");
        }
        ht.put("errorcodepath", PlatformUtils.toArray(path));
        final List<String> list = new ArrayList<String>();
        list.add("/json/errors/[1]/message");
        if (includeReasons) {
            list.add("/json/result/[1]/reasons/[1]/message");
        }
        ht.put("errormessagepath", PlatformUtils.toArray(list));
        // Kept parallel to retryErrorCodes: one identical code path per retry code, so the five
        // retry codes give five copies of the errors code path.
        final String[] value = new String[JsonResponseHandler.retryErrorCodes.length];
        for (int i = 0; i < JsonResponseHandler.retryErrorCodes.length; ++i) {
            value[i] = "/json/errors/[1]/code";
        }
        ht.put("errorretryvalue", JsonResponseHandler.retryErrorCodes);
        ht.put("errorretrypath", value);
        httpRequest.setProperties(ht);
    }
    
    @Override
    public void onResponse(final int status, final byte[] array, final HttpException ex) throws HttpException {
        // A transport failure may first be turned into a not-found exception. Otherwise the
        // original exception is rethrown unchanged.
        if (ex != null) {
            this.throwHttpError(ex, ExceptionUtils.getErrorCode(ex), ex.getMessage());
            throw ex;
        }
        // Only non-empty 200 bodies are inspected. Other statuses and empty bodies return without
        // an error.
        if (status == 200 && array.length > 0) {
            final HttpException parseError = this.jsonParser.parse(array);
            if (parseError != null) {
                throw parseError;
            }
            final String code = this.jsonParser.getErrorCode();
            final String message = this.jsonParser.getErrorMessage();
            if (!PlatformUtils.isEmpty(code)) {
                // Checked before the ignore list, so 601 and 602 raise an authorization exception
                // even when listed in ignoredCodes.
                if (PlatformUtils.contains(JsonResponseHandler.oauthErrorCodes, code)) {
                    throw ExceptionUtils.createAuthException(new ErrorDetails.Builder().category(ErrorCategory.OAUTH).attribute("exception.code", code).message(PlatformUtils.defaultIfEmpty(message, Messages.localize("Authorization failed with unknown error message."))).build().toMessage());
                }
                // For a code that is not ignored, the not-found check gets the first chance to
                // throw. For example, 710 with throwOnNotFound true becomes a not-found exception.
                // Otherwise a generic HTTP exception carrying the code is thrown.
                if (!PlatformUtils.contains(this.ignoredCodes, code)) {
                    this.throwHttpError(null, code, message);
                    throw ExceptionUtils.createHttpException(new ErrorDetails.Builder().category(ErrorCategory.HTTP).attribute("exception.code", code).message(message).build().toMessage());
                }
            }
        }
    }
    
    @Override
    public void onMessage(final String text) {
    }
    
    /**
     * Throws only when not-found handling is on and the code matches. Otherwise it returns
     * normally and the caller throws its own exception.
     */
    private void throwHttpError(final HttpException cause, final String code, final String message) throws HttpException {
        if (this.throwOnNotFound && isNotFoundError(code, message)) {
            throw ExceptionUtils.createNotFoundException(new ErrorDetails.Builder().category(ErrorCategory.HTTP).attribute("exception.code", code).message(message).build().toMessage(), cause);
        }
    }
    
    public static boolean isNotFoundError(final String code, final String message) {
        // A listed code matches on its own. 1003 matches only when the message contains "not
        // found", as in "Record not found", and 400 only when it contains "does not exist".
        return PlatformUtils.contains(JsonResponseHandler.notFoundCodes, code) || (PlatformUtils.isEqual("1003", code) && PlatformUtils.containsText(message, "not found", true)) || (PlatformUtils.isEqual("400", code) && PlatformUtils.containsText(message, "does not exist", true));
    }
    
    /**
     * Codes listed here are swallowed by onResponse, except the OAuth codes, which are checked
     * first.
     */
    public void setIgnoredCodes(final String[] ignoredCodes) {
        this.ignoredCodes = ignoredCodes;
    }
    
    public void setThrowOnNotFound(final boolean throwOnNotFound) {
        this.throwOnNotFound = throwOnNotFound;
    }
    
    static {
        oauthErrorCodes = new String[] { "601", "602" };
        // The length of this array sets the size of the retry path array built in
        // configureJsonPaths.
        retryErrorCodes = new String[] { "604", "606", "608", "615", "713" };
        notFoundCodes = new String[] { "404", "710", "702", "1004", "1037", "1013" };
        skipErrorCodes = new String[] { "709", "611" };
    }
}
