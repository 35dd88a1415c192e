package FenvoZa;

import java.security.SecureRandom;

/** Helpers of a query's runtime: random keys for its spill files. */
public class Diagnostics {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A line of the query log (flags: the kind of line, e.g. 0x8000 row storage). */
    public static void log(ServerContext config, int flags, String text) {
        Logs.forContext(config).log(LogMessage.of(text), LogCategory.QUERY);
    }

    public static byte[] randomBytes(int count) {
        byte[] out = new byte[count];
        RANDOM.nextBytes(out);
        return out;
    }
}
