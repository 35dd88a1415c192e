package FenvoZa;

public interface Logger2
{
	boolean isLoggable(int level);
	void log(int level,String format, String message,Object... params);
}
