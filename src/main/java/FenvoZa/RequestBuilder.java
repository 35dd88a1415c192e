package FenvoZa;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * Maps each record of a response (at the collection paths) to the session's current row: each mapped path
 * ("/json/result/email") gives the value of its name ("Email"); then the handler gets the record.
 */
public class RequestBuilder extends JsonRecordReader {
    private final Session session;
    private ResultHandler handler;
    private EmptyValueMode emptyValueMode = EmptyValueMode.NULL;
    private boolean repeatedParams;
    private boolean includeTypeField;

    public RequestBuilder(Session session) {
        super(new JsonSerializer());
        this.session = session;
    }

    public void setHandler(ResultHandler handler) {
        this.handler = handler;
    }

    public void setEmptyValueMode(EmptyValueMode mode) {
        this.emptyValueMode = mode;
    }

    /** Repeated: a name with several values keeps them all; else the first. */
    public void setRepeatedParams(boolean repeated) {
        this.repeatedParams = repeated;
    }

    public void setFields(Hashtable<String, String> fields) {
        setNameMappings(fields);
    }

    /** The row also gets "@type": the collection path the record came from. */
    public void setIncludeTypeField(boolean include) {
        this.includeTypeField = include;
    }

    public void setCollectionPaths(ArrayList<String> paths) {
        for (String p : paths) setRepeatPath(p);
    }

    /** Paged: a page without records is no error. */
    public void setPaged(boolean paged) {
        setStrict(!paged);
    }

    private String text(String v) {
        return v != null && v.isEmpty() && emptyValueMode == EmptyValueMode.NULL ? null : v;
    }

    @Override
    protected void deliver(JsonRecord record) throws HttpException {
        PropertyBag row = session.newRow();
        for (Map.Entry<String, String> m : this.nameMappings.entrySet()) {
            String name = m.getValue();
            int n = record.getValueCount(name);
            row.set(name, text(record.getAt(name, 0)));
            for (int i = 1; repeatedParams && i < n; i++) row.add(name, text(record.getAt(name, i)));
        }
        if (includeTypeField) row.set("@type", this.rowPaths.isEmpty() ? null : this.rowPaths.get(0));
        if (handler != null) handler.onResult(new QueryResult(record));
    }
}
