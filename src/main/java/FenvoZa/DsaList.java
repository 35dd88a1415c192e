/*
 * Typed list whose get casts each stored item to PgpPacket.
 */
package FenvoZa;

class DsaList extends TypedListBase {
    public PgpPacket get(int i) {
	return (PgpPacket) items.get(i);
    }
}
