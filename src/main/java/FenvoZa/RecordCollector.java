package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the records a JSON answer is mapped to, each as a ResultRecord of its first values. The envelope of an
 * answer that has a result array ("requestId", "result") is no record of its own: its results are.
 */
public class RecordCollector implements RecordCallback {
    private final List<ResultRecord> records = new ArrayList<ResultRecord>();

    @Override
    public void onRecord(JsonSerializer json) {
        JsonRecord rec = json.getCurrentRecord();
        if (rec.getValue("requestId") != null && rec.getValueCount("result") > 0) {
            return;
        }
        ResultRecord r = new ResultRecord();
        for (String name : rec.getNames()) {
            r.set(name, rec.getValue(name));
        }
        records.add(r);
    }

    public int size() {
        return records.size();
    }

    public ResultRecord get(int i) {
        return records.get(i);
    }
}
