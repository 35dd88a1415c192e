package FenvoZa;

/**
 * An interface with no members, visible only inside its package.
 */
interface MessageRequest
{
}
