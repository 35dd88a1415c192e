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
}
