/*
 * Filter stage attached to a parent FilterChain. Its forward, backward, verify and stage methods
 * do nothing here unless overridden. transform feeds the input through encodeStage and then
 * decodeStage, with an in-memory buffer between them.
 */
package FenvoZa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

class StreamFilter {
	private FilterChain parent = null;
	
	public StreamFilter(FilterChain parent) {
		this.parent = parent;
	}
	
	protected void prepare() {
	}
	
	protected void finish() throws ProtocolException {
		
	}
	
	public void forward(InputStream in, OutputStream out, Vector entityList,
			Vector attrs) throws ProtocolException {
	}
	
	public void backward(InputStream in, OutputStream out, Vector entityList,
			Vector attrs) throws ProtocolException {
	}
	
	public void verify(InputStream in, OutputStream out, Vector entityList,
			Vector attrs) throws ProtocolException {
		
	}
	
	public void encodeStage(InputStream in, OutputStream out,
			Vector entityList, Vector attrs) {
		
	}
	
	public void decodeStage(InputStream in, OutputStream out,
			Vector entityList, Vector attrs) {
		
	}
	
	public void transform(InputStream in, OutputStream out,
			Vector entityList, Vector attrs) {
		// The whole encoded output is held in memory before decoding starts, so its size is
		// bounded by the heap.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// encodeStage fills a fresh attribute vector, and decodeStage receives that vector as its
		// entity list. The caller's entityList reaches only encodeStage, and the caller's attrs
		// only decodeStage.
		Vector attrsCopy = new Vector();
		
		encodeStage(in, buffer, entityList, attrsCopy);
		decodeStage(new ByteArrayInputStream(buffer.toByteArray()), out, attrsCopy, attrs);
	}
}
