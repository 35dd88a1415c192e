/*
 * Turns a message key into its text within a named bundle.
 */
package FenvoZa;

public interface MessageResolver
{
    String resolve(String bundle, String message);
}
