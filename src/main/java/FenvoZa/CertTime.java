/*
 * Keeps an instant together with the zone to render it in. format prints it through
 * SimpleDateFormat in that zone with US locale.
 */
package FenvoZa;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** A certificate time (milliseconds since 1970) in a time zone. */
class CertTime
{
	final long timestamp;
	final TimeZone timeZone;

	CertTime(long timestamp, TimeZone timeZone)
	{
		this.timestamp = timestamp;
		this.timeZone = timeZone;
	}

	CertTime toCalendar()
	{
		// Returns itself, since the time already carries its zone.
		return this;
	}

	String format(String pattern)
	{
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		// Without this the formatter would use the JVM default zone; Locale.US keeps month and day
		// names in English.
		f.setTimeZone(timeZone);
		return f.format(new Date(timestamp));
	}
}
