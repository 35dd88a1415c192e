package FenvoZa;

import java.util.concurrent.atomic.AtomicInteger;

/// A session of a user on a host, with a unique id and the log it writes to.
public class SessionBase
{
  private static final AtomicInteger ids = new AtomicInteger();
  private final int id = ids.incrementAndGet();
  protected ProtocolLog protocolLog;
  protected String userName;
  protected String host;
  protected boolean busy;
  protected boolean pending;

  public SessionBase(ProtocolLog log, String userName, String host)
  {
    this.protocolLog = log;
    this.userName = userName;
    this.host = host;
  }

  public int getId()
  {
    return this.id;
  }

  public void setProtocolLog(ProtocolLog log)
  {
    this.protocolLog = log;
  }

  public void setBusy(boolean busy)
  {
    this.busy = busy;
  }

  public boolean isBusy()
  {
    return this.busy;
  }

  public void setPending(boolean pending)
  {
    this.pending = pending;
  }

  public boolean isPending()
  {
    return this.pending;
  }
}
