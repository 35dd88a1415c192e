package FenvoZa;

import java.util.Properties;

/** ExtraInfoSerializer under the name IndexInfoTable uses. */
public class ExtraInfoParser extends ExtraInfoSerializer {
    public Properties parse(String text) throws Exception {
        return deserialize(text);
    }
}
