package FenvoZa;

/** The connection's settings, as the download options read them. */
public interface SessionProperties extends ConnectionConfig
{
}
