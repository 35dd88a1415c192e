/*
 * Gathers static helpers for case-insensitive comparison and search, root-locale case conversion,
 * splitting and tokenizing, array, collection and map conversion, number and boolean parsing with
 * fallbacks, and waiting on or waking a monitor. Many methods are aliases that forward to one base
 * method here or to a helper inherited from Settings, so changing a base method such as lower,
 * contains or coalesce changes every alias with it. Most methods turn null input into a fallback,
 * null or an empty result instead of throwing; where one throws, it is noted at that method.
 */
package FenvoZa;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.regex.Pattern;

/** Shared null-safe string, parsing, collection and monitor helpers. */
public class PlatformUtils extends Settings {
    /** Locale whose decimal separator the number parsers accept. */
    public static final Locale NUMBER_FORMAT = Locale.ROOT;

    /**
     * Both names forward to the inherited equalsIgnoreCase, so their null handling is whatever
     * that helper does.
     */
    public static boolean areEqual(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    public static boolean equalsText(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    /**
     * The case-sensitive branch treats two nulls as equal and exactly one null as unequal.
     */
    public static boolean matches(String a, String b, boolean ignoreCase) {
        return ignoreCase ? equalsIgnoreCase(a, b) : a == null ? b == null : a.equals(b);
    }

    /** Whether {@code s} holds {@code part}. */
    public static boolean contains(String s, String part, boolean ignoreCase) {
        // Either null gives false instead of an exception; an empty part gives true for any
        // non-null s.
        if (s == null || part == null) {
            return false;
        }
        // Lowering both sides with the root locale keeps the result the same whatever the default
        // locale is.
        return ignoreCase ? lower(s).contains(lower(part)) : s.contains(part);
    }

    public static boolean containsText(String s, String part, boolean ignoreCase) {
        return contains(s, part, ignoreCase);
    }

    public static boolean matchesText(String s, String part, boolean ignoreCase) {
        return contains(s, part, ignoreCase);
    }

    /**
     * A suffix longer than s gives false; "Report.PDF" with ".pdf" and ignoreCase compares from
     * offset 6 and matches.
     */
    public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
        return s != null && suffix != null && s.length() >= suffix.length()
                && s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
    }


    public static boolean inList(String[] items, String s) {
        return indexOf(items, s) >= 0;
    }

    public static boolean containsAny(String[] items, String s, boolean ignoreCase) {
        // A null items array gives false; with ignoreCase false, a null element matches a null s.
        for (int i = 0; items != null && i < items.length; i++) {
            if (matches(items[i], s, ignoreCase)) {
                return true;
            }
        }
        return false;
    }

    /** {@code s} unless it is null or empty, else {@code fallback}. */
    public static String coalesce(String s, String fallback) {
        return isEmpty(s) ? fallback : s;
    }

    public static String defaultIfEmpty(String s, String fallback) {
        return coalesce(s, fallback);
    }

    public static String withDefault(String s, String fallback) {
        return coalesce(s, fallback);
    }

    public static String orDefault(String s, String fallback) {
        return coalesce(s, fallback);
    }

    /** The filter name: the base name when there is one, else the plain name. */
    public static String joinName(String base, String name) {
        return coalesce(base, name);
    }

    /**
     * Every lower-case alias below routes here, so stored keys and lookups are lowered the same
     * way.
     */
    public static String lower(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    public static String lowerCase(String s) {
        return lower(s);
    }

    public static String toLowerCase(String s) {
        return lower(s);
    }

    public static String normalize(String s) {
        return lower(s);
    }

    public static String normalizeKey(String s) {
        return lower(s);
    }

    public static String normalizeName(String s) {
        return lower(s);
    }

    public static String toUpperCase(String s) {
        return s == null ? null : s.toUpperCase(Locale.ROOT);
    }

    public static char toUpperChar(char c) {
        return Character.toUpperCase(c);
    }

    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    public static String replace(String s, String target, String replacement) {
        // When target is empty, String.replace would insert the replacement before every character
        // and at the end, so s is returned untouched instead.
        return s == null || isEmpty(target) ? s : s.replace(target, replacement);
    }

    public static String removePrefix(String s, String prefix) {
        return startsWith(s, prefix, false) ? s.substring(prefix.length()) : s;
    }

    /** XML-escapes the special characters of {@code s}. */
    public static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            int i = "&<>\"'".indexOf(c);
            // The index into the five special characters picks the entity at the same position, so
            // both lists must stay in the same order; "a<b" becomes "a&lt;b".
            b.append(i < 0 ? String.valueOf(c) : new String[] {"&amp;", "&lt;", "&gt;", "&quot;", "&apos;"}[i]);
        }
        return b.toString();
    }

    /** Splits on a literal separator, keeping empty tokens; null for null input. */
    public static String[] split(String s, String sep) {
        // Pattern.quote makes sep literal, so "." or "|" split on that character, and limit -1
        // keeps trailing empties: "a,,b," gives a, "", b, "".
        return s == null ? null : s.split(Pattern.quote(sep), -1);
    }

    /** Splits on a literal separator, optionally trimming and dropping empty tokens; empty for null input. */
    public static String[] split(String s, boolean trim, String sep) {
        if (s == null) {
            return new String[0];
        }
        List<String> out = new ArrayList<>();
        // With trim, blank tokens are dropped and the rest trimmed, so " a , ,b" on "," gives "a"
        // and "b".
        for (String t : split(s, sep)) {
            if (!trim) {
                out.add(t);
            } else if (!t.isBlank()) {
                out.add(t.trim());
            }
        }
        return out.toArray(new String[0]);
    }

    /** Trimmed non-empty tokens between any of the {@code delims} characters; null for null input. */
    public static String[] tokenize(String s, String delims) {
        if (s == null) {
            return null;
        }
        List<String> out = new ArrayList<>();
        // Each character of delims separates and adjacent ones yield no empty token; trimming then
        // drops whitespace-only tokens, so "a; ;b" on ";" gives "a" and "b".
        for (StringTokenizer t = new StringTokenizer(s, delims); t.hasMoreTokens();) {
            String v = t.nextToken().trim();
            if (!v.isEmpty()) {
                out.add(v);
            }
        }
        return out.toArray(new String[0]);
    }

    public static String joinArray(String sep, Object[] items) {
        return join(sep, items);
    }

    public static String[] toArray(Collection<?> items) {
        List<String> out = new ArrayList<>();
        if (items != null) {
            for (Object o : items) {
                // Null elements stay null instead of becoming the text "null".
                out.add(o == null ? null : o.toString());
            }
        }
        return out.toArray(new String[0]);
    }

    public static String[] joinList(Collection<?> items) {
        return toArray(items);
    }

    public static ArrayList<String> toList(String[] items) {
        // A new ArrayList is returned so the caller can add to it, which the fixed-size
        // Arrays.asList view would refuse.
        return items == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(items));
    }

    public static String[] getKeys(Map<String, ?> map) {
        return map == null ? new String[0] : map.keySet().toArray(new String[0]);
    }

    public static String[] keysOf(Map<String, ?> map) {
        return getKeys(map);
    }

    /** The keys sorted ascending, or descending when {@code ascending} is false. */
    public static String[] keysOrdered(Map<String, ?> map, boolean ascending) {
        String[] keys = getKeys(map);
        // The order ignores case both ways: keys b, A, c give A, b, c ascending and c, b, A
        // descending.
        Arrays.sort(keys, ascending ? String.CASE_INSENSITIVE_ORDER : String.CASE_INSENSITIVE_ORDER.reversed());
        return keys;
    }

    public static void sort(String[] items) {
        // Natural order is case-sensitive, so "B" sorts before "a"; a null array throws.
        Arrays.sort(items);
    }

    /** Copies the entries of {@code from} into {@code to}; existing keys are kept unless {@code overwrite}. */
    public static <K, V> void copyTo(Map<? extends K, ? extends V> from, Map<K, V> to, boolean overwrite) {
        for (Map.Entry<? extends K, ? extends V> e : from.entrySet()) {
            // With overwrite false, a key already present keeps its value even if that value is
            // null, since containsKey is checked rather than get; a null from throws.
            if (overwrite || !to.containsKey(e.getKey())) {
                to.put(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * {@code name}, or name plus the first free number, unused in {@code used} (held lower-case); added when
     * {@code register}.
     */
    public static String uniqueName(Set<String> used, String name, boolean register) {
        String n = name;
        // Candidates are lowered only for the lookup, and the number is appended to the original
        // name, so "Col" with col and col1 used returns "Col2" and, when register is set, adds
        // "col2".
        for (int i = 1; used.contains(lower(n)); i++) {
            n = name + i;
        }
        if (register) {
            used.add(lower(n));
        }
        return n;
    }


    public static boolean parseBool(String s, boolean fallback) {
        return parseBoolean(s, fallback);
    }

    public static boolean toBoolean(Object o, boolean fallback) {
        return parseBoolean(o == null ? null : o.toString(), fallback);
    }

    public static int toInt(Object o, int fallback) {
        try {
            // The text is trimmed first, so " 42 " gives 42, while "4.0" or a value beyond int
            // range gives the fallback; only NumberFormatException is caught.
            return o == null ? fallback : Integer.parseInt(o.toString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static long parseLong(String s, long fallback) {
        try {
            return s == null ? fallback : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Strict: {@code fallback} for null or empty, NumberFormatException for a malformed value. */
    public static BigDecimal parseDecimal(String s, BigDecimal fallback, Locale format) {
        if (isBlank(s)) {
            return fallback;
        }
        // The locale's decimal separator becomes '.', so "3,5" under a comma locale gives 3.5;
        // grouping marks stay, so "1,000" under the root locale throws.
        char sep = DecimalFormatSymbols.getInstance(format).getDecimalSeparator();
        return new BigDecimal(s.trim().replace(sep, '.'));
    }

    /**
     * Strict: {@code fallback} for null or empty, NumberFormatException/ArithmeticException for a malformed or
     * fractional value.
     */
    public static long parseLong(String s, long fallback, Locale format) {
        // Passing null as the fallback tells blank input apart from a parsed value; longValueExact
        // accepts 2.0 but throws for 2.5 or a value outside long range.
        BigDecimal d = parseDecimal(s, null, format);
        return d == null ? fallback : d.longValueExact();
    }

    public static String toText(boolean b) {
        return Boolean.toString(b);
    }

    public static String boolText(boolean b) {
        return Boolean.toString(b);
    }

    public static String randomSuffix() {
        // The UUID without hyphens leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String uniqueSuffix() {
        return "_" + randomSuffix();
    }

    public static String getTypeName(Object o) {
        return o == null ? "null" : o.getClass().getSimpleName();
    }

    public static String describeException(Throwable t) {
        // The result is ready to append after a message: the throwable's class and message behind
        // ": ", or nothing for null.
        return t == null ? "" : ": " + t;
    }

    public static boolean fileExists(File f) {
        return f != null && f.exists();
    }

    public static String getSystemProperty(String key, String fallback) {
        try {
            return System.getProperty(key, fallback);
        } catch (SecurityException e) {
            return fallback;
        }
    }

    /** Waits on {@code lock} up to {@code millis}; an interrupt ends the wait and stays flagged. */
    public static void waitFor(Object lock, long millis) {
        // Raising the timeout to at least 1 ms matters because Object.wait(0) waits with no limit
        // and a negative value throws.
        await(lock, Math.max(1L, millis));
    }

    public static void waitIndefinitely(Object lock) {
        await(lock, 0L);
    }

    private static void await(Object lock, long millis) {
        // Object.wait needs the lock's monitor held, else IllegalMonitorStateException; it may
        // also return early on a notify or a spurious wakeup, so callers should recheck their
        // condition.
        synchronized (lock) {
            try {
                lock.wait(millis);
            } catch (InterruptedException e) {
                // Restoring the flag lets the calling code still see the interrupt after this
                // method swallows the exception.
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void signalAll(Object lock) {
        // notifyAll also needs the monitor held, so this wakes waiters blocked in await on the
        // same lock.
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
