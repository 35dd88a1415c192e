/*
 * Value with tag 48 made of a header and a trailer. writeTo encodes both into a buffer, wraps the
 * buffer under the tag and writes it out. readBlock decodes the header, then the trailer, then the
 * remaining content, and stops at the first part that is not valid.
 */
package FenvoZa;

class PaddedBlockCodec extends ValueBase {
	HeaderValue header = new HeaderValue();
	TrailerValue trailer = new TrailerValue();
	
	public PaddedBlockCodec() {
		tag = 48;
	}
	
	@Override
	public void writeTo(ByteWriter valueWriter) throws ProtocolException {
		ByteWriter body = new ByteWriter();
		header.encode(body);
		trailer.encode(body);
		body.wrap(tag);
		valueWriter.write(body.toByteArray());
	}
	
	@Override
	protected int readBlock(byte[] data, int offset) {
		offset = header.decode(data,
				offset);
		// Returns the offset reached so far without reading the trailer or the content.
		if (!header.valid)
			return offset;
		
		offset = trailer.decode(data,
				offset);
		if (!trailer.valid)
			return offset;
		
		offset = decodeContent(data, offset);
		return offset;
	}
	
}
