package FenvoZa;

/** What the date-range functions need of the server context: the formatter of their date-time literals. */
public interface DateLiteralContext {
    /** The literal formatter: by default this context, formatting as yyyy-MM-dd HH:mm:ss. */
    default DateLiteralContext getLiteralFormatter() {
        return this;
    }

    default String formatLiteral(DateTimeValue value) {
        // 24-hour clock, whole seconds; fractions of a second are dropped.
        return value.format("yyyy-MM-dd HH:mm:ss");
    }
}
