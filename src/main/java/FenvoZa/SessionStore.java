package FenvoZa;

/** Session state kept by the server context (ServerContext.getSessionStore). */
public interface SessionStore {
}
