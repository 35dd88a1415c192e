/*
 * Wraps an int as an ASN.1 INTEGER in the inherited value field.
 */
package FenvoZa;

/** ASN.1 INTEGER. */
class IntegerValue extends ValueBase
{
	IntegerValue(int value)
	{
		this.value = value;
	}
}
