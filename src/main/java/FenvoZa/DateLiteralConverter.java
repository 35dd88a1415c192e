package FenvoZa;

/** Turns a date-literal function call (TODAY(), LAST_N_MONTHS(n)) into its DateRange; null for any other call. */
final class DateLiteralConverter {
    private static final dfc FORMAT = new dfc() {
    };

    private DateLiteralConverter() {
    }

    static DateRange convert(FunctionExpression function, ServerContext options) throws Exception {
        String name = function.getName().toUpperCase();
        oid range = name.equals("TODAY") ? new TodayFunction(FORMAT)
                : name.equals("LAST_N_MONTHS") ? new LastNMonthsFunction(FORMAT) : null;
        if (range == null || function.getArguments().size() != (range instanceof LastNMonthsFunction ? 1 : 0)) {
            return null;
        }
        if (range instanceof LastNMonthsFunction) {
            range.b = OperatorExpression.number(((SqlNode) function.getArguments().get(0)).evaluate(null, null))
                    .intValue();
        }
        return new DateRange(range);
    }
}
