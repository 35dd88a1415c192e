/*
 * Declares a contract for any object that can supply one integer code.
 */
package FenvoZa;

public interface CodeProvider {
	public int getCode();
}
