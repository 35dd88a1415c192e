package FenvoZa;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

class JavaLogDriver extends mgf {
	private Logger logger;
	
	public JavaLogDriver(String driver, String verbosity, Vector params) {
		super(driver, verbosity, params);
		String addr = verbosity.substring("JAVALOG://".length());
		if (addr.length() == 0) {
			addr = "Northwind";
		}
		logger = Logger.getLogger(addr);
	}

	/**
	 * @param level the verbosity level
	 * @param msg the message
	 * @param millis true if milliseconds should be printed
	 * @throws Exception if an error occurs
	 */
	@Override
	protected void a(int level, String msg, boolean millis)
	throws Exception {
		logger.logp(toLevel(level), "driver", d(), msg);
	}
	
	/**
	 * Converter function.
	 * @param level the driver's log level
	 * @return the java.util.logging.Level
	 */
	private Level toLevel(int level) {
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
	protected void c() throws Exception {
		// nothing to do here
	}

	/**
	 * Does nothing for this driver.
   * @throws Exception if an error occurs
	 */
	@Override
	protected void b() throws Exception {
		// nothing to do here
	}
}
