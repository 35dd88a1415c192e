package FenvoZa;

import java.text.Collator;

public class StringSearch {
    /** The 0-based index of needle in haystack from start, -1 if absent; with a collator, parts equal by it match. */
    public static int indexOf(Collator collator, String haystack, String needle, int start) {
        if (collator == null) {
            return haystack.indexOf(needle, start);
        }
        for (int i = start; i + needle.length() <= haystack.length(); i++) {
            if (collator.equals(haystack.substring(i, i + needle.length()), needle)) {
                return i;
            }
        }
        return -1;
    }
}
