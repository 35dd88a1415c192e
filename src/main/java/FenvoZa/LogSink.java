/*
 * Base logger that filters by a verbosity level and an availability check, then formats the
 * message and hands the finished line to a subclass's write.
 */
package FenvoZa;

public abstract class LogSink implements Logger2 {

	protected int level;

	protected String name;

	protected LogSink(String name) {
		this.name = name;
	}

	/**
	 * Shorthand at level 1 with no source.
	 */
	public void log(String m) {
		log(1, null, m);
	}

	public boolean isLoggable(int level) {
		// A sink at level 2 accepts levels 1 and 2 but not 3, and only while isAvailable holds.
		return level <= this.level && isAvailable();
	}

	// writes the line at levels up to the verbosity, with the message of SqlMessageBundle
	public void log(int level, String source, String message, Object... params) {
		if (!isLoggable(level)) {
			return;
		}
		StringBuilder line = new StringBuilder();
		appendPrefix(line);
		write(level, line.append(SqlMessageBundle.format(message, params)).toString());
	}

	protected abstract void write(int level, String text);

	protected abstract boolean isAvailable();

	protected void appendPrefix(StringBuilder line) {
	}
}
