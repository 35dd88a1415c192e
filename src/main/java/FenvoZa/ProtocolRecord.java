package FenvoZa;

class ProtocolRecord {
	
	public int sequence = 0;
	
	// 32 bytes
	public byte[] key = CipherConstants.EMPTY_BYTES;
	
	public byte[] data = CipherConstants.EMPTY_BYTES;
	public int flags = 0;
	public byte type = 0;
	public ExtensionList extras = new ExtensionList();

	
	public void parse(byte[] rawBytes, int[] offset) {
		TlsBuffer tb = new TlsBuffer(rawBytes, offset[0], rawBytes.length - offset[0]);
		
		this.sequence = tb.readInt();
		this.key = tb.readBytes(32);
		this.data = tb.readBytes(tb.readByte());
		
		this.flags = tb.readInt();
		this.type = tb.readByte();

		if (tb.remaining() >= 2)
			extras.parse(tb);
		
		offset[0] += tb.position();
	}
	
	public byte[] toBytes() {
		TlsBuffer tb = new TlsBuffer();
		
		tb.writeInt(sequence);
		tb.writeBytes(key);
		
		if (data != null && data.length > 0) {			
			tb.writeLength(data.length);
			tb.writeBytes(data);
		} else {			
			tb.writeLength(0);
		}
		
		tb.writeInt(flags);
		
		tb.writeByte(type);
		
		tb.writeBytes(extras.toBytes());
		
		return tb.toByteArray();
	}
	
	public boolean hasExtra(int extType) {
		return extras.contains(extType);
	}
	
	public int getSelectedVersion() {
		TlsExtension e = extras.find(43);
		return e == null ? this.sequence : e.getSelectedVersion();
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
		return e == null ? CipherConstants.EMPTY_BYTES : e.getCookie();
	}
}
