package FenvoZa;

/** RequestCustomizer under the name JsonResponseBuilder uses. */
public interface RequestInterceptor extends RequestCustomizer {
}
