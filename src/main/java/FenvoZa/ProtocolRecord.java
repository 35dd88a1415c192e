package FenvoZa;

class ProtocolRecord {
	
	public int version = 0;
	
	// 32 bytes
	public byte[] random = CipherConstants.EMPTY_BYTES;
	
	public byte[] sessionId = CipherConstants.EMPTY_BYTES;
	public int cipherSuite = 0;
	public byte compressionMethod = 0;
	public ExtensionList extras = new ExtensionList();

	
	/**
	 * offset is an in-out single element. Parsing starts at offset[0], and offset[0] is advanced
	 * by the bytes consumed.
	 */
	public void parse(byte[] rawBytes, int[] offset) {
		TlsBuffer tb = new TlsBuffer(rawBytes, offset[0], rawBytes.length - offset[0]);
		
		this.version = tb.readInt();
		this.random = tb.readBytes(32);
		// The session id length is read as one byte just before the id.
		this.sessionId = tb.readBytes(tb.readByte());
		
		this.cipherSuite = tb.readInt();
		this.compressionMethod = tb.readByte();

		// Extensions are parsed only when at least two bytes remain. With fewer, extras stays as
		// it was.
		if (tb.remaining() >= 2)
			extras.parse(tb);
		
		offset[0] += tb.position();
	}
	
	public byte[] toBytes() {
		TlsBuffer tb = new TlsBuffer();
		
		tb.writeInt(version);
		tb.writeBytes(random);
		
		// A null or empty session id is written as length 0.
		if (sessionId != null && sessionId.length > 0) {			
			tb.writeLength(sessionId.length);
			tb.writeBytes(sessionId);
		} else {			
			tb.writeLength(0);
		}
		
		tb.writeInt(cipherSuite);
		
		tb.writeByte(compressionMethod);
		
		tb.writeBytes(extras.toBytes());
		
		return tb.toByteArray();
	}
	
	public boolean hasExtra(int extType) {
		return extras.contains(extType);
	}
	
	public int getSelectedVersion() {
		// Without extension 43, the record's own version field is returned.
		TlsExtension e = extras.find(43);
		return e == null ? this.version : e.getSelectedVersion();
	}
	
	public int getSelectedIdentity() {
		TlsExtension e = extras.find(41);
		return e == null ? -1 : e.getSelectedIdentity();
	}
	
	public int getKeyShareGroup() {
		TlsExtension e = extras.find(51);
		return e == null ? -1 : e.getKeyShareGroup();
	}

	public ChunkBuffer getKeyShare() {
		TlsExtension e = extras.find(51);
		return e == null ? null : e.getKeyShare();
	}
	
	public byte[] getCookie() {
		TlsExtension e = extras.find(44);
		// A missing cookie gives EMPTY_BYTES, never null.
		return e == null ? CipherConstants.EMPTY_BYTES : e.getCookie();
	}
}
