package FenvoZa;

import java.util.Set;

/** Functions whose value is not fixed by their arguments (a unique column passed through them stays unknown). */
public class FunctionRules {
    private static final Set<String> RESTRICTED = Set.of("RAND", "RANDOM", "NEWID", "NOW", "GETDATE",
            "CURRENT_TIMESTAMP", "ROW_NUMBER");

    public static boolean isRestricted(String name) {
        return name == null || RESTRICTED.contains(name.toUpperCase());
    }
}
