package FenvoZa;

/** A set of extensions a schema marks itself with. */
interface ExtensionSet {
}
