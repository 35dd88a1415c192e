package FenvoZa;

import java.util.HashSet;

/**
 * Models a set of entries.
 */
@SuppressWarnings("serial")
class EntryItemSet extends HashSet<EntryItem>
{
}
