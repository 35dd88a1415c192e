package FenvoZa;

/**
 * It has no members and cannot be subclassed.
 */
final class NodeStore
{
}
