package FenvoZa;

/// Receives the debug lines of a protocol session.
public interface ProtocolLog
{
  void logDebug(String message);
}
