package FenvoZa;

import java.time.LocalDateTime;

/** A date-time value under another name. */
public class DateTime extends DateTimeValue {
    public DateTime(LocalDateTime t, int kind) {
        super(t, kind);
    }
}
