package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/** The comparisons a condition and the conditions above it make. */
public class ConditionUtils {
    public static List<ComparisonExpr> collectComparisons(SortColumn condition) {
        List<ComparisonExpr> out = new ArrayList<>();
        for (SortColumn c = condition; c != null; c = c.getParent()) {
            if (c instanceof ComparisonExpr) {
                out.add((ComparisonExpr) c);
            }
        }
        return out;
    }
}
