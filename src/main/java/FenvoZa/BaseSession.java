/*
 * Adds session flags, a status code, an error and a recorder link on top of SessionBase, with
 * empty hook methods for subclasses to override. open binds the session to an ActionRecorder,
 * registers it under the recorder's registry key and the session id, and attaches it to the
 * recorder unless it is an InternalSession; close resets that state again.
 */
package FenvoZa;

public class BaseSession extends SessionBase
{
	protected boolean active;
  	protected boolean ready;
  	protected int state;
  	protected String description;
  	protected int code;
  	protected ActionRecorder recorder;
  	protected Object handle;
  	protected ProtocolException error;
  
  public BaseSession(String host)
  {
    this(null, "session", host);
  }
  
  public BaseSession(ProtocolLog recorder, String userName, String host)
  {
    super(recorder, userName, host);
    this.active = false;
    this.ready = false;
    this.state = 0;
    this.description = "";
    this.code = 0;
    this.recorder = null;
    this.handle = null;
    this.error = null;
  }
  




  public void setActive(boolean active)
  {
    this.active = active;
  }
  
  public boolean isActive()
  {
    return this.active;
  }
  
  public boolean isReady()
  {
    return this.ready;
  }
  
  public int getCode()
  {
    return this.code;
  }
  
  public void setError(int errorCode, String message)
  {
    this.error = new ProtocolException(errorCode, message);
  }
  
  public void open(ActionRecorder actionRecorder)
  {
    this.ready = true;
    this.recorder = actionRecorder;
    // This dereferences the recorder before any registration takes place, so passing a null
    // recorder throws NullPointerException here.
    this.handle = this.recorder.context;
    setProtocolLog(actionRecorder);
    setBusy(false);
    setPending(false);
    
    SessionRegistry.register(actionRecorder.getRegistryKey(), "" + getId(), this);
    // InternalSession instances are registered but are not attached to the recorder.
    if (!(this instanceof InternalSession)) {
      actionRecorder.attach(this, (Object[]) null);
    }
  }
  
  public void close()
  {
    this.ready = false;
    this.active = false;
    this.state = 0;
    this.code = 0;
    this.recorder = null;
    this.handle = null;
    this.error = null;
    
    // The protocol log is cleared only after the fields are reset, detaching the log that open
    // set.
    setProtocolLog(null);
  }
  
  public void onStart() {}
  
  public void attachSession(BaseSession session) {}
  
  public void onEnd() {}
  
  public void onFlush() {}
  
  public void onData(SessionMessage message) {}
  
  public void onRead(String name, SessionMessage message, boolean[] flags) {}
  
  public void onWrite(SessionMessage message) {}
}
