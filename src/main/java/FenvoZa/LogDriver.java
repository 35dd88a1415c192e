package FenvoZa;

import java.io.FileWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * The log driver: writes the lines up to the Verbosity level to the Logfile, for the LogModules given (all when none).
 */
class LogDriver extends LogSink {
	private final String logfile;
	private final Vector modules;
	private Writer out;

	public LogDriver(String driver, String logfile, Vector modules) {
		super(driver);
		this.logfile = logfile;
		this.modules = modules;
	}

	/**
	 * Opens the log of the Logfile, Verbosity and LogModules settings: JAVALOG://name goes to java.util.logging,
	 * JAVASYNCLOG://name to JavaLogSink, any other value is a file path. No Logfile, no log (null).
	 */
	public static LogSink open(String driver, String logfile, String verbosity, String logModules) {
		// No Logfile means no log at all: Verbosity and LogModules are then not read.
		if (Settings.isNullOrEmpty(logfile)) {
			return null;
		}
		// Verbosity defaults to 1.
		int level = Settings.parseInt(verbosity, 1);
		// Tested before the modules are read, so a JAVASYNCLOG log takes no LogModules filter.
		if (logfile.startsWith("JAVASYNCLOG://")) {
			return new JavaLogSink(logfile, level, driver);
		}
		// The modules are separated by ";"; an empty list lets every source through (see log).
		Vector modules = new Vector(Settings.asList(Settings.split(logModules, true, ";", false)));
		LogDriver log = logfile.startsWith("JAVALOG://") ? new JavaLogDriver(driver, logfile, modules)
				: new LogDriver(driver, logfile, modules);
		log.level = level;
		return log;
	}

	@Override
	public void log(int level, String source, String message, Object... params) {
		// As soon as any module is listed, a source that is not listed is dropped.
		if (modules.isEmpty() || modules.contains(source)) {
			super.log(level, source, message, params);
		}
	}

	@Override
	protected synchronized void write(int level, String text) {
		try {
			// The file is opened in append mode and closed again for every line, so no handle
			// stays open between writes.
			openLog();
			try {
				// Levels above 2 get milliseconds in the timestamp.
				writeLine(level, text, level > 2);
			} finally {
				closeLog();
			}
		} catch (Exception e) {
			// Any failure to open, write or close is rethrown unchecked with the log path in the
			// message.
			throw new IllegalStateException("Cannot write the log " + logfile + ": " + e.getMessage(), e);
		}
	}

	@Override
	protected boolean isAvailable() {
		return true;
	}

	protected void writeLine(int level, String msg, boolean millis) throws Exception {
		// A new SimpleDateFormat per line, since one instance must not be shared between threads;
		// the time is local, with no zone.
		String time = new SimpleDateFormat(millis ? "yyyy-MM-dd'T'HH:mm:ss.SSS" : "yyyy-MM-dd'T'HH:mm:ss").format(new Date());
		out.write(time + " [" + level + "] " + msg + System.lineSeparator());
	}

	protected void openLog() throws Exception {
		out = new FileWriter(logfile, StandardCharsets.UTF_8, true);
	}

	protected void closeLog() throws Exception {
		out.close();
	}

	protected String getName() {
		return name;
	}
}
