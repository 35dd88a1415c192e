package FenvoZa;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;

/** The ExtraInfo text of a cached column or index: its other attributes as java.util.Properties text. */
public class ExtraInfoSerializer {
    public Properties deserialize(String text) throws Exception {
        Properties p = new Properties();
        if (text != null) {
            p.load(new StringReader(text));
        }
        return p;
    }

    public String serialize(Map<?, ?> attributes) throws Exception {
        Properties p = new Properties();
        attributes.forEach((k, v) -> p.setProperty(String.valueOf(k), String.valueOf(v)));
        StringWriter w = new StringWriter();
        p.store(w, null);
        return w.toString();
    }
}
