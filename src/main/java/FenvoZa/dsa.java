package FenvoZa;

/**
 * An element of a DsaList: an OpenPGP packet.
 */
class dsa extends PgpPacket
{
}
