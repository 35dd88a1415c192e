package FenvoZa;

/**
 * An item holding packets: PgpItem under the name the user ID holder uses.
 */
public class PacketContainer extends PgpItem
{
}
