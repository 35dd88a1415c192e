package FenvoZa;

class NodePool
{
	// word-addressed memory: offset n is the n-th long
	private long[] words;
	
	public NodePool(int size){
		words = new long[size];
	}
	
	public long readLong(int offset){
		return words[offset];
	}
	
	public void writeLong(int offset, long data){
		words[offset] = data;
	}
}
