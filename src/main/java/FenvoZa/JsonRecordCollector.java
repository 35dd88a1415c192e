package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/** Keeps the records a JsonResponseReader maps, each as a PropertyBag. */
public class JsonRecordCollector implements RecordCallback {
    /**
     * Records pile up across answers until clear is called; nothing clears them on its own.
     */
    private final List<PropertyBag> records = new ArrayList<PropertyBag>();

    public void clear() {
        records.clear();
    }

    @Override
    public void onRecord(JsonSerializer json) {
        // The bag is filled by name from the serializer's current record, which the reader
        // replaces before every later record.
        JsonRecord r = json.getCurrentRecord();
        PropertyBag bag = new PropertyBag();
        for (String name : r.getNames()) {
            bag.set(name, r.getValue(name));
        }
        records.add(bag);
    }

    /** The record at an index; null if there is none. */
    public PropertyBag getRecord(int index) {
        // Only an index past the end gives null; a negative index reaches List.get and throws.
        return index < records.size() ? records.get(index) : null;
    }
}
