/*
 * Models a tag-12 packet holding a one-byte key class, a one-byte public-key algorithm and a
 * fingerprint. Each getter calls ensureParsed before it returns a field, so the body is read from
 * the packet when a value is needed.
 */
package FenvoZa;

class PgpPublicKeyPacket extends PgpPacket
{
	private int keyClass;
	private int publicKeyAlgorithm;
	private PacketBuffer fingerprintBuffer;
	
	public PgpPublicKeyPacket()
	{
		fingerprintBuffer = new PacketBuffer();
		setTag(12, false);
		keyClass = 0;
		publicKeyAlgorithm = 0;
	}

	public int getKeyClass()
	{
		ensureParsed();
		return keyClass;
	}
	
	public int getPublicKeyAlgorithm()
	{
		ensureParsed();
		return publicKeyAlgorithm;
	}
	
	public byte[] getFingerprint()
	{
		ensureParsed();
		return fingerprintBuffer.getBytes();
	}
	
	public int getFingerprintLength()
	{
		ensureParsed();
		return fingerprintBuffer.getLength();
	}
	
	@Override
	protected void writeBody(PacketBuffer buffer) throws ProtocolException
	{
		writeNumber(buffer, keyClass, 1);
		writeNumber(buffer, publicKeyAlgorithm, 1);
		buffer.writeBytes(fingerprintBuffer.getBytes(), fingerprintBuffer.getLength());
	}

	@Override
	protected void readBody() throws ProtocolException
	{
		keyClass = readNumber(1);
		publicKeyAlgorithm = readNumber(1);
		fingerprintBuffer.clear();
		// Reading always takes exactly 20 fingerprint bytes, while writeBody writes however many
		// bytes the buffer holds.
		readBytes(fingerprintBuffer, 20);
	}

	@Override
	public String toString()
	{
		// The string that super.toString returns is not used; the lines below append to output
		// after it, and the getters they call can trigger parsing.
		super.toString();

		output.append("\r\n\t\t\tClass: ");
		output.append(getKeyClass());

		output.append("\r\n\t\t\tPublic-key Algorithm: ");
		output.append(CryptoUtil.algorithmName(getPublicKeyAlgorithm()));

		output.append("\r\n\t\t\tFingerprint: ");
		CryptoUtil.writeFingerprint(getFingerprint(), getFingerprintLength(), output);
		return output.toString();
	}

	
}
