package FenvoZa;

/**
 * The header of a BufferHolder.
 */
class BufferHeader {
}
