package FenvoZa;

/**
 * Adds nothing to ExtensionSet, so implementing it adds no methods.
 */
interface SchemaMarker extends ExtensionSet {
  // Marker interface only.
}
