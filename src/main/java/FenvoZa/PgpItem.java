package FenvoZa;

/**
 * The base of the OpenPGP key items: the key, its user IDs, signatures and holders.
 */
public class PgpItem
{
}
