package FenvoZa;

/** The callbacks of a query context. */
public class ContextCallbacks {
    /** The callbacks bound to one context. */
    public static class Handler implements CallbackSet {
        private final QueryContext context;

        public Handler(QueryContext context) {
            this.context = context;
        }

        public QueryContext getContext() {
            return context;
        }
    }
}
