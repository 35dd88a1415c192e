package FenvoZa;

/// A session that the client uses for itself: it is registered but not attached to the recorder.
public class InternalSession extends BaseSession
{
  public InternalSession(String host)
  {
    super(host);
  }
}
