/*
 * Log sink that forwards lines to a java.util.logging Logger chosen from the log file setting,
 * maps the sink's numeric levels to java.util.logging levels and prepends an optional prefix.
 */
package FenvoZa;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class JavaLogSink extends LogSink {

	private Logger logger;

	private String prefix;

	private String sourceMethod;

	public JavaLogSink(String logfile, int level, String driver) {
		super(driver);

		String loggerName = logfile.substring("JAVASYNCLOG://".length());

		if (loggerName.length() == 0) {

			loggerName = "CData";
		}

		this.level = level;

		// An already registered logger is reused; otherwise Logger.getLogger finds or creates one
		// by that name.
		this.logger = LogManager.getLogManager().getLogger(loggerName);

		if (logger == null) {

			logger = Logger.getLogger(loggerName);
		}
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setSourceMethod(String sourceMethod) {
		this.sourceMethod = sourceMethod;
	}

	@Override
	protected void write(int level, String text) {
		logger.logp(toLevel(level), "ExampleVendor", sourceMethod, text);
	}

	@Override
	protected boolean isAvailable() {
		return logger != null;
	}

	@Override
	protected void appendPrefix(StringBuilder line) {

		if (Settings.isNullOrEmpty(prefix)) {

			return;
		}

		line.append(prefix);
	}

	private Level toLevel(int level) {

		// Sink level 0 maps to WARNING and each step up maps to a finer level, with 5 as FINEST;
		// any other value becomes OFF.
		switch (level) {

		case 0:

			return Level.WARNING;

		case 1:

			return Level.INFO;

		case 2:

			return Level.CONFIG;

		case 3:

			return Level.FINE;

		case 4:

			return Level.FINER;

		case 5:

			return Level.FINEST;

		default:

			return Level.OFF;
		}
	}
}
