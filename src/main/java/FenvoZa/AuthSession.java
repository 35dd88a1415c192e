package FenvoZa;

/** What an authentication gives: the token and when it expires (ms since 1970, 0: never). */
public class AuthSession {
    public final String token;
    public final long expires;

    public AuthSession(String token, long expires) {
        this.token = token;
        this.expires = expires;
    }
}
