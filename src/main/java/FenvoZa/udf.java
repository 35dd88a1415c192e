package FenvoZa;

/** The request under the names StoredProcedure calls. */
public interface udf {
    /** The connection. */
    qwb b();

    /** The session. */
    qse a();
}
