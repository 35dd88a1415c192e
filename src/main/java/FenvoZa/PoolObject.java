/*
 * Pairs a NodePool with an offset; asNode wraps that pair in a new ListNode.
 */
package FenvoZa;

class PoolObject
{
	NodePool pool;
	int offset;
	
	public PoolObject(NodePool pool, int offset){
		this.pool = pool;
		this.offset = offset;
	}
	
	public static ListNode asNode(PoolObject obj){
		return new ListNode(obj.pool, obj.offset);
	}
}
