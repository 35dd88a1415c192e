package FenvoZa;

/// The steps an SSH connection of the server goes through.
public enum SshConnectionState
{
	Connected, KeyEstablished, Authenticated, Closed
}
