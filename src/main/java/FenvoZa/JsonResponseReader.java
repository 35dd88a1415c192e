/*
 * Adapts JsonRecordReader: setPaths appends to the inherited rowPaths instead of replacing earlier
 * paths, and setCollector sets the callback.
 */
package FenvoZa;

import java.util.ArrayList;

/** A JsonRecordReader with the setter names MarketoHelpers calls. */
public class JsonResponseReader extends JsonRecordReader {
    public JsonResponseReader(JsonSerializer serializer) {
        super(serializer);
    }

    public void setPaths(ArrayList<String> paths) {
        rowPaths.addAll(paths);
    }

    public void setCollector(JsonRecordCollector collector) {
        setCallback(collector);
    }
}
