package FenvoZa;

import java.util.ArrayList;
import java.util.Hashtable;

/** A JsonRecordReader with the setter names of the activity metadata loader. */
public class JsonMapping extends JsonRecordReader {
    public JsonMapping(DriverQuery query) {
        super(query);
    }

    public void setListener(RowListener listener) {
        setCallback(listener);
    }

    public void setPathMap(Hashtable<String, String> map) {
        setNameMappings(map);
    }

    public void setRowPaths(ArrayList<String> paths) {
        rowPaths.addAll(paths);
    }
}
