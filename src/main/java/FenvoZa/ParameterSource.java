package FenvoZa;

/** The callback of a handler (ktb) under the name the write operations take it. */
public interface ParameterSource {
}
