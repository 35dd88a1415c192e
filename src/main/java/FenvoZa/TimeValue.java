package FenvoZa;

import java.time.LocalDate;
import java.time.LocalTime;

/** A time of day. */
public class TimeValue extends DateTimeValue {
    public TimeValue(LocalTime time) {
        super(time.atDate(LocalDate.of(1900, 1, 1)), 2);
    }

    public static class ParseOptions {
        /** When false, spaces around the text are allowed. */
        public boolean strict = true;
    }

    public static ParseOptions createParseOptions() {
        return new ParseOptions();
    }

    /** Reads "HH:mm[:ss[.f...]]"; anything else (a date, too) raises an exception. */
    public static TimeValue parse(String text, ParseOptions options) {
        return new TimeValue(LocalTime.parse(options.strict ? text : text.trim()));
    }

    public static TimeValue of(int hour, int minute, int second, int nanos) {
        return new TimeValue(LocalTime.of(hour, minute, second, nanos));
    }
}
