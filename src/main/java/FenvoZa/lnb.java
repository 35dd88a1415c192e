package FenvoZa;

/** ErrorDetails under the names StoredProcedure calls. */
public class lnb {
    /** ErrorDetails.Builder: b sets the message, a builds. */
    public static class a extends ErrorDetails.Builder {
        public a b(String message) {
            message(message);
            return this;
        }

        public ErrorDetails a() {
            return build();
        }
    }
}
