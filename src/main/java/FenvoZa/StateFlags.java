/*
 * A BitSet under its own name that adds no members.
 */
package FenvoZa;

import java.util.BitSet;

@SuppressWarnings("serial")
class StateFlags extends BitSet {
}
