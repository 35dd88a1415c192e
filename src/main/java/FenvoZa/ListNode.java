/*
 * Sets the id by writing it as a long at offset plus 2.
 */
package FenvoZa;

class ListNode extends NodePointer
{
	public ListNode(NodePool pool, int offset){
		super(pool, offset);
	}
	
	public void setId(int id){
		pool.writeLong(offset + 2, id);
	}
}
