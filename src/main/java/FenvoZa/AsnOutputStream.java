package FenvoZa;

/** The DER writer as the time values write to it. */
class AsnOutputStream extends ByteWriter
{
}
