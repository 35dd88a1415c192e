package FenvoZa;

/**
 * An item of a key: PgpItem under the name the template bundle uses.
 */
public class ElementBase extends PgpItem
{
}
