package FenvoZa;

/** One configuration request: a get (no value) or a set of Name to a value. */
class Property
{
	private final String name, value;

	Property(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	/** "Name=Value" sets, "Name" gets. */
	static Property parse(String setting)
	{
		int eq = setting.indexOf('=');
		return eq < 0 ? new Property(setting.trim(), null)
				: new Property(setting.substring(0, eq).trim(), setting.substring(eq + 1));
	}

	public String getName()
	{
		return name;
	}

	public boolean matches(String n)
	{
		return name.equalsIgnoreCase(n);
	}

	public boolean isGet()
	{
		return value == null;
	}

	public boolean readBoolean()
	{
		return StringUtil.toBoolean(value, false);
	}

	public int readInt()
	{
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			throw new ProtocolException(201, "Invalid value for " + name + ": " + value);
		}
	}

	public String readString()
	{
		return value;
	}
}
