/*
 * Declares no methods; implementing it adds only the type.
 */
package FenvoZa;

public interface KeyValue
{
}
