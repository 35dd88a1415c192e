/*
 * A singly linked list node that keeps its value and next link either in its own fields or, when a
 * NodePool is given, inside the pool at offset (value) and offset+4 (next).
 */
package FenvoZa;

class NodePointer
{
	// Points at a node inside a pool, or holds its data locally when no pool is set
	NodePool pool;
	int offset;
	private long value;
	private NodePointer next;
	
	public NodePointer(){
		this.pool = null;
	}
	
	public NodePointer(NodePool pool, int offset){
		this.pool = pool;
		this.offset = offset;
	}
	
	
	public long getValue(){
		if(pool == null) return value;
		return pool.readLong(offset + 0);
	}
	
	public void setValue(long data){
		if(pool == null){ value = data; return;}
		pool.writeLong(offset + 0, data);
	}
	
	
	public NodePointer getNext(){
		if(pool == null) return next;
		int nb = (int)pool.readLong(offset + 4);
		// A stored link of 0 means there is no next node, so offset 0 is never reached as a
		// successor.
		if(nb == 0) return null;
		return new NodePointer(pool, nb);
	}
	
	public void setNext(NodePointer np){
		if(pool == null){ next = np; return;}
		pool.writeLong(offset + 4, np == null ? 0L : np.offset);
	}
	
	public boolean hasNext(){
		return getNext() != null;
	}
	
	public void insertAfter(NodePointer np){
		np.setNext(getNext());
		setNext(np);
	}
	
	public void removeNext(){
		setNext(getNext().getNext());
	}
	
	/**
	 * The head's value serves as the count: pop unlinks the first node and decrements it, while
	 * push links a node after the head and increments it.
	 */
	public PoolObject pop(){
		NodePointer toRemove = getNext();
		removeNext();
		setValue(getValue() - 1);
		return toPoolObject(toRemove);
	}
	
	public static PoolObject toPoolObject(NodePointer np){
		return new PoolObject(np.pool, np.offset);
	}
	
	public void push(PoolObject obj, int id){
		ListNode node = PoolObject.asNode(obj);
		insertAfter(node);
		node.setValue(0xFFFFFFFFL);
		node.setId(id);
		setValue(getValue() + 1);
	}
	

}
