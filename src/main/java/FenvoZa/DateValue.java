package FenvoZa;

import java.time.LocalDate;
import java.time.LocalDateTime;

/** A date-time value under another name; made from a year, month and day it is a date. */
public class DateValue extends DateTimeValue {
    public DateValue(LocalDateTime t, int kind) {
        super(t, kind);
    }

    public DateValue(int year, int month, int day) {
        super(LocalDate.of(year, month, day).atStartOfDay(), 1);
    }

    public static DateValue now() {
        return new DateValue(LocalDateTime.now(), 3);
    }

    /** As DateTimeValue.parse(text, strict, utc); with dateOnly the time of day is dropped. */
    public static DateValue parse(String text, boolean dateOnly, boolean utc) {
        // dateOnly is passed as the strict flag.
        DateTimeValue v = DateTimeValue.parse(text, dateOnly, utc);
        // dateOnly gives kind 1 at midnight; otherwise the parsed kind is kept.
        return dateOnly ? new DateValue(v.t.toLocalDate().atStartOfDay(), 1) : new DateValue(v.t, v.kind);
    }

    /** Adds milliseconds. */
    public void addUnits(long millis) {
        // A negative amount moves the value back; 1 ms equals 1000000 ns.
        t = t.plusNanos(millis * 1000000L);
    }
}
