/*
 * Defines one pluggable step that turns a URL and credentials into an AuthSession.
 */
package FenvoZa;

public interface TokenProvider {
    AuthSession authenticate(String url, String username, String password, String token)
            throws Exception;
}
