package FenvoZa;

public interface LogSink {

	public void log(String m);
}
