/*
 * Callback that takes one string name and value pair per call.
 */
package FenvoZa;

interface PairConsumer
{
	public void accept(String name, String value);
}
