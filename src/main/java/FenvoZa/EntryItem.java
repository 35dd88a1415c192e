/*
 * An empty class with no fields or methods.
 */
package FenvoZa;

class EntryItem
{
}
