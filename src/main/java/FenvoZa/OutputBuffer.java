package FenvoZa;

/** The DER writer as ChunkedEncoder writes to it. */
class OutputBuffer extends ByteWriter
{
}
