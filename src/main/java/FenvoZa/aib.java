package FenvoZa;

/** The scalar function base under another name, with the short-named helpers of its functions. */
public abstract class aib extends SqlFunction {
    public aib(String name, int type, int minArgs, int maxArgs) {
        super(name, type, minArgs, maxArgs);
    }

    /** The argument-count check. */
    protected void b(Object[] args) throws Exception {
        checkArguments(args);
    }

    /** Checks the argument count, then false when an argument (or with all false, the first) is null. */
    protected boolean a(Object[] args, boolean all) throws Exception {
        checkArguments(args);
        for (int i = 0; i < (all ? args.length : 1); i++) {
            if (isNull(args[i])) {
                return false;
            }
        }
        return true;
    }

    /** The value as a date, or dflt when it is null. */
    protected vhf a(EvaluationContext context, Object value, vhf dflt) throws Exception {
        DateTimeValue t = converter.toDateTime(value, null);
        return t == null ? dflt : new vhf(t.t, t.kind);
    }
}
