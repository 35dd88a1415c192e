package FenvoZa;

/// The root of the components: their settings are read and written by name.
public class ComponentBase
{
	public ComponentBase()
	{
	}

	/// "Name" (or "Name[key]") reads a setting and returns its value; "Name=value" writes it and returns "".
	public String config(String setting)
	{
		return config(new ConfigEntry(setting));
	}

	protected String config(ConfigEntry ce)
	{
		throw new ComponentException(1001, "Unknown setting: " + ce.getName() + ".");
	}
}
