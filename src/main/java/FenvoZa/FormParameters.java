package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/** The fields of an application/x-www-form-urlencoded body, in the order added; a field without a value is left out. */
public class FormParameters {
    private final List<String[]> fields = new ArrayList<String[]>();

    public FormParameters add(String name, String value) {
        if (value != null) {
            fields.add(new String[]{name, value});
        }
        return this;
    }

    /** name=value pairs joined by '&', names and values URL-encoded when {@code urlEncode} is set. */
    public String encode(boolean urlEncode) {
        StringBuilder sb = new StringBuilder();
        for (String[] f : fields) {
            sb.append(sb.length() == 0 ? "" : "&").append(urlEncode ? Settings.urlEncode(f[0]) : f[0]).append('=')
                    .append(urlEncode ? Settings.urlEncode(f[1]) : f[1]);
        }
        return sb.toString();
    }
}
