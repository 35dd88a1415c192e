package FenvoZa;

/**
 * Resolves declarative string literals from an execution context and descriptor.
 *
 * <p>Implementations can substitute request parameters or other runtime values into string
 * properties such as endpoint paths or filter payload fragments.</p>
 */
public interface StringResolver
{ 
  /**
   * Expands a declarative string value using the active context.
   *
   * @param s request or execution source
   * @param parameters query parameters available during expansion
   * @param filters descriptor associated with the current request
   * @return the expanded string
   */
  String resolve(RequestEnvironment s, QueryParameters parameters, RequestDescriptor filters);
}
