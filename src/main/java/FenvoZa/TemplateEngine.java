package FenvoZa;

import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A script of text in which [1], [2]... stand for the arguments of the call that runs it, each optionally passed
 * through formatters: "[1 | truncate(3)]". With FireEventsOnBrackets=False the brackets are left as they are.
 */
public class TemplateEngine {
    private static final Pattern BRACKET = Pattern.compile("\\[([^\\]]*)\\]");
    private static final Pattern FORMATTER = Pattern.compile("\\s*(\\w+)\\s*(?:\\((.*)\\))?\\s*");
    private final Properties settings = new Properties();
    private boolean active;
    private String script;

    /** owner: the component the script runs for; a script needs none of it here. */
    public TemplateEngine(Object owner) {
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** A setting given as name=value. */
    public void config(String setting) {
        int i = setting.indexOf('=');
        settings.setProperty(setting.substring(0, i).trim(), setting.substring(i + 1).trim());
    }

    public void setScript(String script) {
        this.script = script;
    }

    public void dispose() {
        active = false;
        script = null;
    }

    public String run(Object[] args) throws Exception {
        if (!active || script == null) {
            throw new IllegalStateException("The script engine is not active.");
        }
        if (!StringUtil.toBoolean(settings.getProperty("FireEventsOnBrackets"), true)) {
            return script;
        }
        Map<String, StringFunction> formatters = Map.of("truncate", new TruncateFunction(),
                "lookup", new TextLookupFunction());
        Matcher m = BRACKET.matcher(script);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String[] parts = m.group(1).split("\\|");
            int i = Integer.parseInt(parts[0].trim());
            String value = i > 0 && i <= args.length ? Values.toText(args[i - 1], "") : "";
            for (int k = 1; k < parts.length; k++) {
                Matcher f = FORMATTER.matcher(parts[k]);
                StringFunction fn = f.matches() ? formatters.get(f.group(1).toLowerCase()) : null;
                if (fn == null) {
                    throw new IllegalArgumentException("Unknown formatter: " + parts[k].trim());
                }
                value = fn.evaluate(value, f.group(2) == null ? new String[0] : f.group(2).split("\\s*,\\s*"));
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        return m.appendTail(sb).toString();
    }
}
