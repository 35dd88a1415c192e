package FenvoZa;

/// A message passed to a session: its bytes are read as SSH/TLS wire data.
class SessionMessage extends TlsBuffer
{
  public SessionMessage(byte[] data)
  {
    super(data);
  }
}
