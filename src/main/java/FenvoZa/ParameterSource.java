package FenvoZa;

/** The callback of a handler (HandlerCallback) under the name the write operations take it. */
public interface ParameterSource {
}
