package FenvoZa;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/** A date (kind 1), a time of day (kind 2, on 1900-01-01) or a timestamp (kind 3), in local time. */
public class DateTimeValue implements Comparable<DateTimeValue> {
    protected LocalDateTime t;
    /**
     * equals compares kind, while compareTo and hashCode ignore it.
     */
    protected int kind;

    public DateTimeValue(LocalDateTime t, int kind) {
        this.t = t;
        this.kind = kind;
    }

    public DateTimeValue(int year, int month, int day, int hour, int minute, int second, int millisecond) {
        // Milliseconds become nanoseconds: 250 becomes 250000000.
        this(LocalDateTime.of(year, month, day, hour, minute, second, millisecond * 1000000), 3);
    }

    /** From 100-nanosecond ticks since 1970-01-01 UTC. */
    public DateTimeValue(long ticks) {
        // floorDiv/floorMod round toward the earlier second: ticks -1 give second -1 and nano
        // 999999900.
        this(LocalDateTime.ofInstant(Instant.ofEpochSecond(Math.floorDiv(ticks, 10000000L),
                Math.floorMod(ticks, 10000000L) * 100), ZoneId.systemDefault()), 3);
    }

    public DateTimeValue(Date date) {
        // 1 ms equals 10000 ticks.
        this(date.getTime() * 10000L);
    }

    public static DateTimeValue now() {
        return new DateTimeValue(LocalDateTime.now(), 3);
    }

    /** Reads "yyyy-MM-dd", "HH:mm[:ss[.f...]]" or both, separated by a space or a T (a final Z is ignored). */
    public static DateTimeValue parse(String text) {
        // T becomes a space before the separator search, so both forms split alike.
        String v = text.trim().replace('T', ' ');
        v = v.endsWith("Z") ? v.substring(0, v.length() - 1) : v;
        int sp = v.indexOf(' ');
        // With no colon, the text is a date only.
        if (v.indexOf(':') < 0) {
            return new DateTimeValue(LocalDate.parse(v).atStartOfDay(), 1);
        }
        return sp < 0 ? new DateTimeValue(LocalTime.parse(v).atDate(LocalDate.of(1900, 1, 1)), 2)
                : new DateTimeValue(LocalDate.parse(v.substring(0, sp))
                        .atTime(LocalTime.parse(v.substring(sp + 1).trim())), 3);
    }

    public int getKind() {
        return kind;
    }

    public int getYear() {
        return t.getYear();
    }

    public int getMonth() {
        return t.getMonthValue();
    }

    public int getDay() {
        return t.getDayOfMonth();
    }

    public int getHour() {
        return t.getHour();
    }

    public int getMinute() {
        return t.getMinute();
    }

    public int getSecond() {
        return t.getSecond();
    }

    public int getMillisecond() {
        return t.getNano() / 1000000;
    }

    public int getNanos() {
        return t.getNano();
    }

    public void setNanos(int nanos) {
        t = t.withNano(nanos);
    }

    public void addMonths(int months) {
        t = t.plusMonths(months);
    }

    public void addDays(int days) {
        t = t.plusDays(days);
    }

    /** From milliseconds since 1970-01-01 UTC (negative: now); utc gives the UTC wall time instead of the local one. */
    public static DateTimeValue fromUnixMillis(long millis, boolean utc) {
        // A negative value means now, so instants before 1970 cannot be made here.
        Instant i = millis < 0 ? Instant.now() : Instant.ofEpochMilli(millis);
        return new DateTimeValue(
                LocalDateTime.ofInstant(i, utc ? java.time.ZoneOffset.UTC : ZoneId.systemDefault()), 3);
    }

    /** As parse(text); with utc, a text with a zone ("Z", "+02:00") gives its UTC wall time. */
    public static DateTimeValue parse(String text, boolean strict, boolean utc) {
        String v = text.trim();
        // Only texts with a T and a trailing zone qualify; "+0200" is rewritten as "+02:00" for
        // OffsetDateTime.
        if (utc && v.matches(".*T.*(Z|[+-]\\d\\d:?\\d\\d)$")) {
            return new DateTimeValue(java.time.OffsetDateTime.parse(v.replaceAll("([+-]\\d\\d)(\\d\\d)$", "$1:$2"))
                    .atZoneSameInstant(java.time.ZoneOffset.UTC).toLocalDateTime(), 3);
        }
        return parse(v);
    }

    /** As format(pattern); with utc, a final Z of the pattern is written as the letter Z (the value is UTC). */
    public String format(String pattern, boolean utc) {
        // A quoted Z prints the letter itself instead of an offset.
        return format(utc ? pattern.replaceAll("Z$", "'Z'") : pattern);
    }

    public static DateTimeValue fromMillis(long millis, boolean utc) {
        return fromUnixMillis(millis, utc);
    }

    /** Milliseconds since 1970-01-01 UTC of this UTC wall time. */
    public long getMillis() {
        // Treats t as UTC wall time. toMillis uses the system zone, so the two differ by the
        // zone's offset.
        return t.toInstant(java.time.ZoneOffset.UTC).toEpochMilli();
    }

    public Date toDate() {
        return Date.from(t.atZone(ZoneId.systemDefault()).toInstant());
    }

    public long toMillis() {
        return toDate().getTime();
    }

    /** 100-nanosecond ticks since 1970-01-01 UTC. */
    public long getTicks() {
        Instant i = t.atZone(ZoneId.systemDefault()).toInstant();
        // Nanoseconds below 100 are dropped.
        return i.getEpochSecond() * 10000000L + i.getNano() / 100;
    }

    /** Formats with a .NET pattern ("yyyy-MM-dd", "HH:mm:ss.fff"; "s" is the sortable yyyy-MM-ddTHH:mm:ss). */
    public String format(String pattern) {
        // Only f is translated: "fff" becomes "SSS", milliseconds. Other letters pass to
        // DateTimeFormatter as they are.
        return t.format(DateTimeFormatter.ofPattern(pattern.equals("s") ? "yyyy-MM-dd'T'HH:mm:ss"
                : pattern.replace('f', 'S')));
    }

    @Override
    public int compareTo(DateTimeValue o) {
        return t.compareTo(o.t);
    }

    @Override
    public boolean equals(Object o) {
        // A date and a timestamp at the same instant are unequal, though compareTo returns 0.
        return o instanceof DateTimeValue && ((DateTimeValue) o).t.equals(t) && ((DateTimeValue) o).kind == kind;
    }

    @Override
    public int hashCode() {
        return t.hashCode();
    }

    @Override
    public String toString() {
        String time = String.format("%02d:%02d:%02d", t.getHour(), t.getMinute(), t.getSecond())
                + (t.getNano() == 0 ? "" : String.format(".%09d", t.getNano()).replaceAll("0+$", ""));
        // Kind 1 prints the date only, kind 2 the time only, and kind 3 both.
        return kind == 1 ? t.toLocalDate().toString() : kind == 2 ? time : t.toLocalDate() + " " + time;
    }
}
