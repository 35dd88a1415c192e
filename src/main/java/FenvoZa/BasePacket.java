package FenvoZa;

/**
 * The key packet base of the secret and sub key packets, which set their own tag.
 */
class BasePacket extends KeyPacket
{
}
