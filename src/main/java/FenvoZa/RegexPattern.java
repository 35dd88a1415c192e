package FenvoZa;

import java.util.regex.Pattern;

/** A regular expression with java.util.regex flags (2 = case-insensitive). */
class RegexPattern {
    private final Pattern pattern;

    public RegexPattern(String regex, int flags) {
        pattern = Pattern.compile(regex, flags);
    }

    /** Whether the expression occurs anywhere in the text. */
    public boolean find(String text) {
        return pattern.matcher(text).find();
    }
}
