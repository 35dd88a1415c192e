package FenvoZa;

/** Turns a date-literal function call (TODAY(), LAST_N_MONTHS(n)) into its DateRange; null for any other call. */
final class DateLiteralConverter {
    /**
     * Uses the interface's defaults: yyyy-MM-dd HH:mm:ss literals.
     */
    private static final DateLiteralContext FORMAT = new DateLiteralContext() {
    };

    private DateLiteralConverter() {
    }

    static DateRange convert(FunctionExpression function, ServerContext options) throws Exception {
        // Upper-cased, so the function name matches in any case.
        String name = function.getName().toUpperCase();
        DateRangeFunction range = name.equals("TODAY") ? new TodayFunction(FORMAT)
                : name.equals("LAST_N_MONTHS") ? new LastNMonthsFunction(FORMAT) : null;
        // A wrong argument count gives null, not an error.
        if (range == null || function.getArguments().size() != (range instanceof LastNMonthsFunction ? 1 : 0)) {
            return null;
        }
        if (range instanceof LastNMonthsFunction) {
            // Evaluated with no row, so the argument must be constant; intValue truncates 2.7 to
            // 2.
            range.count = OperatorExpression.number(((SqlNode) function.getArguments().get(0)).evaluate(null, null))
                    .intValue();
        }
        return new DateRange(range);
    }
}
