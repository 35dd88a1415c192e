/*
 * A hook that changes an HttpRequest and may fail with HttpException.
 */
package FenvoZa;

public interface RequestCustomizer {
   void customize(HttpRequest request) throws HttpException;
}
