package FenvoZa;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

class JavaLogDriver extends LogDriver {
	private Logger logger;
	
	public JavaLogDriver(String driver, String logfile, Vector modules) {
		super(driver, logfile, modules);
		String loggerName = logfile.substring("JAVALOG://".length());
		// An empty name after the prefix selects the "Northwind" logger.
		if (loggerName.length() == 0) {
			loggerName = "Northwind";
		}
		logger = Logger.getLogger(loggerName);
	}

	/**
	 * @param level the verbosity level
	 * @param msg the message
	 * @param millis true if milliseconds should be printed
	 * @throws Exception if an error occurs
	 */
	@Override
	protected void writeLine(int level, String msg, boolean millis)
	throws Exception {
		logger.logp(toLevel(level), "driver", getName(), msg);
	}
	
	/**
	 * Converter function.
	 * @param level the driver's log level
	 * @return the java.util.logging.Level
	 */
	private Level toLevel(int level) {
		// Lower numbers are more severe: 0 is WARNING and 5 is FINEST; any other value maps to
		// OFF.
		switch(level) {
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

  /**
   * Does nothing for this driver.
   * @throws Exception if an error occurs
   */
	@Override
	protected void closeLog() throws Exception {
		// nothing to do here
	}

	/**
	 * Does nothing for this driver.
   * @throws Exception if an error occurs
	 */
	@Override
	protected void openLog() throws Exception {
		// nothing to do here
	}
}
