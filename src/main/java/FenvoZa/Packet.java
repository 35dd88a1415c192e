package FenvoZa;

/**
 * A key buffer: the same byte buffer as PacketBuffer under the name the session key callers use.
 */
public class Packet extends PacketBuffer
{
}
