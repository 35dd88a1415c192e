package FenvoZa;

/// The setting request of the SSH client components: the same request as ConfigRequest.
public class ConfigCommand extends ConfigRequest
{
	public ConfigCommand(String setting)
	{
		super(setting);
	}
}
