package FenvoZa;

/** What the date-range functions need of the server context: the formatter of their date-time literals. */
public interface dfc {
    /** The literal formatter: by default this context, formatting as yyyy-MM-dd HH:mm:ss. */
    default dfc L() {
        return this;
    }

    default String a(DateTimeValue value) {
        return value.format("yyyy-MM-dd HH:mm:ss");
    }
}
