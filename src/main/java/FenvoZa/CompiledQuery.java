package FenvoZa;

/** A statement as compiled: its compiled form and the SELECT it runs. */
public interface CompiledQuery {
    CompiledQuery getCompiled();
    SelectQuery getQuery();
}
