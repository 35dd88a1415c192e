package FenvoZa;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shared null-safe string, number, collection and system helpers (also reached as Util, Utils and Converters). */
public class Settings {
    private static final Map<Object, Integer> PAGE_SIZES = Collections.synchronizedMap(new WeakHashMap<>());

    protected Settings() {
    }

    // Text tests

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    /** Case-insensitive equality; two nulls are equal. */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean textEquals(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    public static boolean safeEquals(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    public static boolean isEqual(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    public static int compare(String a, String b) {
        return a == null ? (b == null ? 0 : -1) : b == null ? 1 : a.compareTo(b);
    }

    /** Whether {@code text} holds {@code part}, ignoring case. */
    public static boolean contains(String text, String part) {
        return text != null && part != null && toLower(text).contains(toLower(part));
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        return s != null && prefix != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    // Arrays and maps

    public static int indexOf(String[] items, String value) {
        for (int i = 0; items != null && i < items.length; i++) {
            if (equalsIgnoreCase(items[i], value)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean arrayContains(String[] items, String value, boolean ignoreCase) {
        return ignoreCase ? indexOf(items, value) >= 0 : items != null && Arrays.asList(items).contains(value);
    }

    public static boolean contains(String[] items, String value) {
        return indexOf(items, value) >= 0;
    }

    public static boolean containsIgnoreCase(String[] items, String value) {
        return indexOf(items, value) >= 0;
    }

    /** A copy of the keys, so the map may change while they are walked. */
    public static String[] keys(Map<String, ?> map) {
        return map == null ? new String[0] : map.keySet().toArray(new String[0]);
    }

    public static List<String> asList(String[] items) {
        return items == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(items));
    }

    public static boolean addAll(Collection<String> to, String[] items) {
        return items != null && Collections.addAll(to, items);
    }

    // Joining, splitting, rewriting

    public static String join(String sep, Iterable<?> items) {
        StringJoiner sj = new StringJoiner(sep);
        if (items != null) {
            items.forEach(o -> sj.add(String.valueOf(o)));
        }
        return sj.toString();
    }

    public static String join(String sep, Object[] items) {
        return join(sep, items == null ? null : Arrays.asList(items));
    }

    /** Splits on the literal separator; null gives no parts. */
    public static String[] split(String s, boolean trim, String sep, boolean keepEmpty) {
        List<String> out = new ArrayList<>();
        if (s != null) {
            for (String p : s.split(Pattern.quote(sep), -1)) {
                p = trim ? p.trim() : p;
                if (keepEmpty || !p.isEmpty()) {
                    out.add(p);
                }
            }
        }
        return out.toArray(new String[0]);
    }

    public static String[] split(String s, boolean trim, String sep) {
        return split(s, trim, sep, false);
    }

    public static String[] split(String s, String sep) {
        return split(s, true, sep, false);
    }

    public static String toLower(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    /** Table and object names as the bulk API paths and lookup keys use them: trimmed, lower case. */
    public static String normalizeName(String s) {
        return s == null ? null : toLower(s.trim());
    }

    public static String normalizeKey(String s) {
        return normalizeName(s);
    }

    /** Strips the quoting of an identifier: [Name], "Name" or `Name`. */
    public static String toDisplayName(String s) {
        return s != null && s.length() > 1 && "[\"`".indexOf(s.charAt(0)) >= 0
                && "]\"`".indexOf(s.charAt(s.length() - 1)) >= 0
                ? s.substring(1, s.length() - 1) : s;
    }

    /** Puts {@code value} in the place of each {...} placeholder. */
    public static String fillPlaceholder(String template, String value) {
        return template == null ? null
                : template.replaceAll("\\{[^}]*}", Matcher.quoteReplacement(String.valueOf(value)));
    }

    public static String valueOrDefault(String value, String dflt) {
        return isEmpty(value) ? dflt : value;
    }

    public static String defaultIfEmpty(String value, String dflt) {
        return valueOrDefault(value, dflt);
    }

    public static String urlEncode(String s) {
        return s == null ? null : URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    // Numbers and booleans

    public static String booleanToString(boolean b) {
        return Boolean.toString(b);
    }

    public static String intToString(int i) {
        return Integer.toString(i);
    }

    public static String numberToString(int i) {
        return Integer.toString(i);
    }

    public static String longToString(long l) {
        return Long.toString(l);
    }

    public static int parseInt(String s, int dflt) {
        try {
            return isBlank(s) ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public static long toLong(String s, long dflt) {
        try {
            return isBlank(s) ? dflt : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** The default for an empty value; text that is not a number is an error. */
    public static long parseLong(String s, long dflt) throws HttpException {
        try {
            return isBlank(s) ? dflt : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw new HttpException(null, "Invalid number: " + s, e);
        }
    }

    /** true/yes/on/1 or false/no/off/0 in any case; anything else gives the default. */
    public static boolean parseBoolean(String s, boolean dflt) {
        String v = isBlank(s) ? "" : toLower(s.trim());
        return v.matches("true|yes|on|1") || (!v.matches("false|no|off|0") && dflt);
    }

    public static boolean toBoolean(String s, boolean dflt) {
        return parseBoolean(s, dflt);
    }

    /** The default for a null or empty value; a value that is not a number throws NumberFormatException. */
    public static int toInt(Object o, int dflt) {
        return o instanceof Number ? ((Number) o).intValue()
                : isEmpty(text(o)) ? dflt : new BigDecimal(text(o)).intValue();
    }

    public static float toFloat(Object o, float dflt) {
        return o instanceof Number ? ((Number) o).floatValue() : isEmpty(text(o)) ? dflt : Float.parseFloat(text(o));
    }

    private static String text(Object o) {
        return o == null ? null : o instanceof Boolean ? ((Boolean) o ? "1" : "0") : o.toString().trim();
    }

    // Errors and names

    public static String getMessage(Throwable e) {
        String m = e == null ? null : e.getMessage();
        return m != null ? m : e == null ? "" : e.getClass().getSimpleName();
    }

    public static String errorMessage(Throwable e) {
        return getMessage(e);
    }

    public static String messageOf(Throwable e) {
        return getMessage(e);
    }

    public static String describe(Throwable e) {
        return getMessage(e);
    }

    /** The message of the innermost cause. */
    public static String getErrorMessage(Throwable e) {
        while (e != null && e.getCause() != null && e.getCause() != e) {
            e = e.getCause();
        }
        return getMessage(e);
    }

    public static String nameOf(Object o) {
        return o == null ? null : o.getClass().getSimpleName();
    }

    // System

    /** The OS family: "Windows", "Mac" or "Unix". */
    public static String getOsName() {
        String os = toLower(System.getProperty("os.name", ""));
        return os.startsWith("win") ? "Windows" : os.contains("mac") || os.contains("darwin") ? "Mac" : "Unix";
    }

    /** Waits {@code millis} for the owner; an interrupt cancels the wait and the owner's work. */
    public static void sleep(Object owner, int millis) {
        try {
            Thread.sleep(Math.max(0, millis));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CancellationException("Interrupted while waiting in " + nameOf(owner));
        }
    }

    public static void pause(Object owner, int millis) {
        sleep(owner, millis);
    }

    /** Records the number of rows per page that a procedure hands out. */
    public static void setPageSize(Object procedure, int size) {
        PAGE_SIZES.put(procedure, size);
    }

    public static int getPageSize(Object procedure, int dflt) {
        return PAGE_SIZES.getOrDefault(procedure, dflt);
    }

    /**
     * Copies every named value of one property bag (a Map, or an object with getNames() and get/set(name[, value]))
     * into another; with {@code keepExisting} names the target already holds are left alone.
     */
    @SuppressWarnings("unchecked")
    public static void copyProperties(Object from, Object to, boolean keepExisting) {
        if (from == null || to == null) {
            return;
        }
        try {
            Object names = from instanceof Map<?, ?> ? ((Map<?, ?>) from).keySet().toArray() : call(from, "getNames");
            for (Object n : names instanceof Object[] ? Arrays.asList((Object[]) names) : (Iterable<?>) names) {
                if (keepExisting && get(to, n) != null) {
                    continue;
                }
                if (to instanceof Map<?, ?>) {
                    ((Map<Object, Object>) to).put(n, get(from, n));
                } else {
                    call(to, "set", n, get(from, n));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy properties of " + nameOf(from), e);
        }
    }

    private static Object get(Object bag, Object name) throws ReflectiveOperationException {
        return bag instanceof Map<?, ?> ? ((Map<?, ?>) bag).get(name) : call(bag, "get", name);
    }

    private static Object call(Object target, String name, Object... args) throws ReflectiveOperationException {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(nameOf(target) + "." + name);
    }

    /** A lookup over {@code text} read as key=value entries (separated by ';', ',' or new lines). */
    public static Lookup resolve(String text, Object environment, String fallback) {
        return new Lookup(text, fallback);
    }

    public static final class Lookup {
        private final String text;
        private final String fallback;

        public Lookup(String text, String fallback) {
            this.text = text;
            this.fallback = fallback;
        }

        public String text() {
            return text;
        }

        public String fallback() {
            return fallback;
        }

        /** The value of {@code key}, or the fallback when the text has no such entry. */
        public String lookup(String key, boolean ignoreCase) {
            for (String e : text == null || key == null ? new String[0] : text.split("[;,\\r\\n]")) {
                int i = e.indexOf('=');
                String k = i > 0 ? e.substring(0, i).trim() : null;
                if (k != null && (ignoreCase ? k.equalsIgnoreCase(key.trim()) : k.equals(key.trim()))) {
                    return e.substring(i + 1).trim();
                }
            }
            return fallback;
        }
    }
}
