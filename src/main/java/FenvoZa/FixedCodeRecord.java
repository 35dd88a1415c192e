/*
 * A ValueBase whose code is set to 0xA1 on construction.
 */
package FenvoZa;

class FixedCodeRecord extends ValueBase
{
	
	public FixedCodeRecord()
	{
		code = 0xA1;
	}
	
}
