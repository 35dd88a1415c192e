/*
 * Block settings fixed by setTypeWithFlag with constant arguments and an indent of 3.
 */
package FenvoZa;

class TypeDescriptor26 extends BlockSettings
{
	public TypeDescriptor26()
	{
		setTypeWithFlag(26, 1, false);
		indent = 3;
	}
}
