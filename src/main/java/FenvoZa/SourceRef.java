package FenvoZa;

/** The inner query a pushdown takes its key values from: it opens a cursor over them. */
public interface SourceRef extends EventSource {
    Object getTarget();
    ResultCursor open() throws Exception;
}
