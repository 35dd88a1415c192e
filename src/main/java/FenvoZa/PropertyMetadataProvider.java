package FenvoZa;

/** The connection property table: 19 consecutive fields per property (name, display name, type, default, values...). */
public interface PropertyMetadataProvider {
   String[] getProperties();
}
