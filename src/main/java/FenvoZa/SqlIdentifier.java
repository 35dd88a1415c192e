package FenvoZa;

/** A name that SqlFormatter writes into SQL text. */
interface SqlIdentifier extends Identifier {
}
