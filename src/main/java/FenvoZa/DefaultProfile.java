/*
 * Preset config value that sets its type flags and indent when constructed.
 */
package FenvoZa;

class DefaultProfile extends ConfigValue
{	
	public DefaultProfile()
	{
		setTypeWithFlag(24, 1, false);
		indent = 3;
	}
}
