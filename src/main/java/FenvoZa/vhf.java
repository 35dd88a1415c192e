package FenvoZa;

import java.time.LocalDate;
import java.time.LocalDateTime;

/** A date-time value under another name, with short-named accessors; a() and the empty constructor give now. */
public class vhf extends DateTimeValue {
    public vhf() {
        super(LocalDateTime.now(), 3);
    }

    public vhf(LocalDateTime t, int kind) {
        super(t, kind);
    }

    public vhf(int year, int month, int day) {
        super(LocalDate.of(year, month, day).atStartOfDay(), 1);
    }

    public vhf(int year, int month, int day, int hour, int minute, int second) {
        super(LocalDateTime.of(year, month, day, hour, minute, second), 3);
    }

    public static vhf a() {
        return new vhf();
    }

    /** Adds months. */
    public void f(int months) {
        t = t.plusMonths(months);
    }

    /** Adds days. */
    public void b(int days) {
        t = t.plusDays(days);
    }

    public int h() {
        return getYear();
    }

    public int k() {
        return getMonth();
    }

    public int l() {
        return getDay();
    }
}
