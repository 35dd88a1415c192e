/*
 * Level-filtered logging contract: isLoggable tests a level, and log writes a source-tagged
 * message with parameters.
 */
package FenvoZa;

public interface Logger2
{
	boolean isLoggable(int level);
	void log(int level,String source, String message,Object... params);
}
