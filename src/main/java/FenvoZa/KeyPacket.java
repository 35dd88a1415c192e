package FenvoZa;

import java.io.ByteArrayInputStream;
import org.bouncycastle.bcpg.BCPGInputStream;
import org.bouncycastle.bcpg.PublicKeyPacket;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;

/**
 * A key packet (tag 6 public key; v4 or v6): version, creation time, public-key algorithm and the key material.
 */
public class KeyPacket extends PgpPacket
{
	private int version = 4;
	private int algorithm;
	private long creationTime;
	private PacketBuffer keyBytes = new PacketBuffer();

	public KeyPacket()
	{
		setTagTypeID(6);
	}

	public int getVersion()
	{
		ensureParsed();
		return version;
	}

	/** The creation time in milliseconds. */
	public long getCreationTime()
	{
		ensureParsed();
		return creationTime;
	}

	public int getAlgorithm()
	{
		ensureParsed();
		return algorithm;
	}

	/** The algorithm-specific key material. */
	public byte[] getKeyBytes()
	{
		ensureParsed();
		return keyBytes.getBytes();
	}

	@Override
	protected void decodeBody() throws ProtocolException
	{
		version = readNumber(1);
		creationTime = readTime();
		algorithm = readNumber(1);
		if (version == 6)
			readNumber(4);
		keyBytes.clear();
		readBytes(keyBytes, -1);
	}

	@Override
	protected void encodeBody(PacketBuffer out) throws ProtocolException
	{
		writeNumber(out, version, 1);
		writeTime(out, creationTime);
		writeNumber(out, algorithm, 1);
		if (version == 6)
			writeNumber(out, keyBytes.length(), 4);
		out.append(keyBytes.getBytes());
	}

	/** The key as BouncyCastle's public key, for verifying signatures. */
	PGPPublicKey toPublicKey() throws Exception
	{
		return new PGPPublicKey((PublicKeyPacket) new BCPGInputStream(new ByteArrayInputStream(encode())).readPacket(),
				new BcKeyFingerprintCalculator());
	}
}
