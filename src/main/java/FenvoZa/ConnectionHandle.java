package FenvoZa;

/** The connection a cursor reads through: its status and the cursor state it serves. */
public class ConnectionHandle {
    private ConnectionStatus status = ConnectionStatus.IDLE;
    private Object owner;

    public void setStatus(Object owner, ConnectionStatus status) {
        this.owner = owner;
        this.status = status;
    }

    public ConnectionStatus getStatus() {
        return status;
    }

    public Object getOwner() {
        return owner;
    }
}
