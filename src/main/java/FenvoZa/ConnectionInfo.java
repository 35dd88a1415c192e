package FenvoZa;

/** The connection a fetcher reads through, at its cursor state. */
public interface ConnectionInfo
{
	CursorState getState();
}
