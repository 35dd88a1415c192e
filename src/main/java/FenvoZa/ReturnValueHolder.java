package FenvoZa;

public class ReturnValueHolder extends xr {
    public ReturnValueHolder(Object name, Object value) {
	super(name, value);
	this.a(0);
    }
}
