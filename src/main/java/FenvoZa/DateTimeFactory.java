/*
 * Builds date and time values from their separate fields; a date is held as the start of that day.
 */
package FenvoZa;

import java.time.LocalDate;
import java.time.LocalTime;

public class DateTimeFactory {
    public static DateTimeValue createDate(int year, int month, int day) {
        return new DateTimeValue(LocalDate.of(year, month, day).atStartOfDay(), 1);
    }

    public static DateTimeValue createTime(int hour, int minute, int second, int millisecond) {
        // LocalTime takes nanoseconds, so 250 ms becomes 250000000; a millisecond of 1000 or more
        // makes LocalTime.of throw.
        return new TimeValue(LocalTime.of(hour, minute, second, millisecond * 1000000));
    }
}
