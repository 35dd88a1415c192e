package FenvoZa;

/** The callback of a metadata operation (the session). */
public interface MetaDataSource {
}
