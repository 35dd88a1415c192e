package FenvoZa;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/** The SQL functions by name: each lookup gives a new instance (an aggregate with or without DISTINCT). */
public final class SqlFunctions {
    private static final Map<String, Function<Boolean, SqlFunction>> FUNCTIONS = new HashMap<>();

    static {
        add(d -> new AcosFunction());
        add(d -> new AsciiCodeFunction());
        add(d -> new AtanFunction());
        add(d -> new CastFunction());
        add(d -> new CeilingFunction());
        add(d -> new CharIndexFunction());
        add(d -> new CharLengthFunction());
        add(d -> new ConcatFunction(false));
        add(d -> new CurrentDateFunction());
        add(d -> new CurrentTimestampFunction());
        add(d -> new DateTimeFromPartsFunction());
        add(d -> new FdMonthFunction());
        add(d -> new JsonMinFunction());
        add(d -> new MonthNameFunction());
        add(d -> new ObjectLengthFunction());
        // the arithmetic that PowerFunction (POWER in a query) runs and gives as the type of its first argument
        add(d -> new SqlFunction("POWER", 8, 2, 2) {
            @Override
            public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
                checkArguments(args);
                return isNull(args[0]) || isNull(args[1]) ? null
                        : toResult(Math.pow(converter.toDouble(args[0], 0), converter.toDouble(args[1], 0)));
            }
        });
        add(d -> new SqlFunction("TODAY", 93, 0, 0) {
            /** A TODAY() that no filter rewrite turned into its range (in a select list): the range's lower bound. */
            @Override
            public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
                checkArguments(args);
                return DateLiteralConverter.convert(new FunctionExpression("TODAY", new ArgumentList<>()), null)
                        .getLowerBound().evaluate(null, null);
            }
        });
        add(AvgFunction::new);
        add(CountFunction::new);
        add(MaxFunction::new);
        add(MinFunction::new);
        add(SumFunction::new);
    }

    private SqlFunctions() {
    }

    private static void add(Function<Boolean, SqlFunction> factory) {
        FUNCTIONS.put(factory.apply(false).getName(), factory);
    }

    public static SqlFunction get(String name) throws SQLException {
        return get(name, false);
    }

    /** The function of that name (in any case); an unknown name raises an SQLException. */
    public static SqlFunction get(String name, boolean distinct) throws SQLException {
        Function<Boolean, SqlFunction> f = FUNCTIONS.get(name.toUpperCase());
        if (f == null) {
            throw new SQLException("Unknown function: " + name + ".", "42000");
        }
        return f.apply(distinct);
    }
}
