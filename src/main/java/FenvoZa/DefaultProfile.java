package FenvoZa;

class DefaultProfile extends ConfigValue
{	
	public DefaultProfile()
	{
		setTypeWithFlag(24,(byte) 1, false);
		indent = 3;
	}
}
