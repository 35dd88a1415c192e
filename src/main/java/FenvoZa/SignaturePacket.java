package FenvoZa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import org.bouncycastle.bcpg.BCPGInputStream;
import org.bouncycastle.bcpg.SignatureSubpacket;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureSubpacketVector;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;

/**
 * A signature packet (tag 2). BouncyCastle reads its subpackets and verifies it.
 */
public class SignaturePacket extends PgpPacket
{
	public SignaturePacket()
	{
		setTagTypeID(2);
	}

	public void reset()
	{
		setData(new byte[0], 0);
	}

	public int getVersion()
	{
		return getDataLength() > 0 ? getData()[0] : 0;
	}

	private PGPSignature signature()
	{
		try
		{
			return new PGPSignature(new BCPGInputStream(new ByteArrayInputStream(encode())));
		}
		catch (Exception e)
		{
			throw new ProtocolException(e, 107, "Packet parsing error");
		}
	}

	private PGPSignatureSubpacketVector hashed()
	{
		PGPSignatureSubpacketVector v = signature().getHashedSubPackets();
		return v != null ? v : PGPSignatureSubpacketVector.fromSubpackets(new SignatureSubpacket[0]);
	}

	/** The creation time in seconds. */
	public int getCreationTime()
	{
		return (int) (getSignatureTime() / 1000);
	}

	/** The creation time in milliseconds. */
	public long getSignatureTime()
	{
		return signature().getCreationTime().getTime();
	}

	/** The key expiration time in seconds after the key's creation, 0 for none. */
	public int getExpirationTime()
	{
		return (int) hashed().getKeyExpirationTime();
	}

	public boolean isPrimaryUserId()
	{
		return hashed().isPrimaryUserID();
	}

	public void writeCreationTime(PacketBuffer os)
	{
		writeSubpacket(os, 2);
	}

	public void writeExpirationTime(PacketBuffer os)
	{
		writeSubpacket(os, 9);
	}

	public void writeKeyFlags(PacketBuffer os)
	{
		writeSubpacket(os, 27);
	}

	public void writeFeatures(PacketBuffer os)
	{
		writeSubpacket(os, 30);
	}

	// the hashed subpacket of the type, with its header, if there is one
	private void writeSubpacket(PacketBuffer os, int type)
	{
		SignatureSubpacket p = hashed().getSubpacket(type);
		if (p != null)
			os.append(encode(p));
	}

	private static byte[] encode(SignatureSubpacket p)
	{
		try
		{
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			p.encode(b);
			return b.toByteArray();
		}
		catch (java.io.IOException e)
		{
			throw new ProtocolException(e);
		}
	}

	/** Adds this signature, then its hashed and unhashed subpackets, each decoded into its subpacket class. */
	public void collectPackets(Vector packets)
	{
		PGPSignature s = signature();
		packets.add(this);
		for (PGPSignatureSubpacketVector v : new PGPSignatureSubpacketVector[] { s.getHashedSubPackets(),
				s.getUnhashedSubPackets() })
			for (SignatureSubpacket p : v == null ? new SignatureSubpacket[0] : v.toArray())
			{
				PgpPacket sub = newSubpacket(p.getType());
				sub.decode(encode(p), 0);
				packets.add(sub);
			}
	}

	static PgpPacket newSubpacket(int type)
	{
		switch (type)
		{
		case 5: return new LevelAmount();
		case 9: return new DefaultBlockSettings();
		case 11: return new ByteVectorElement();
		case 12: return new PgpPublicKeyPacket();
		case 20: return new FlagAttribute();
		case 23: return new Defaults2();
		case 24: return new DefaultProfile();
		case 25: return new ConnectionPoolConfig();
		case 26: return new TypeDescriptor26();
		case 27: return new ExportLimitRule();
		case 28: return new TypeTwoFunction();
		case 34: return new AeadAlgorithmsExtension();
		default:
			BlockSettings b = new BlockSettings();
			b.setType(type, type == 2 ? 2 : type == 16 ? 3 : 4);
			return b;
		}
	}

	/** Verifies this signature of the user ID by the key. */
	public boolean verify(KeyPacket key, UserIdData userId)
	{
		return verify(key, userId, null);
	}

	/**
	 * Verifies this signature by the key over the subject key: a direct-key signature when it is the same key, else a
	 * binding.
	 */
	public boolean verify(KeyPacket key, KeyPacket subject)
	{
		return verify(key, null, subject);
	}

	private boolean verify(KeyPacket key, UserIdData userId, KeyPacket subject)
	{
		try
		{
			PGPPublicKey k = key.toPublicKey();
			PGPSignature s = signature();
			s.init(new BcPGPContentVerifierBuilderProvider(), k);
			return userId != null ? s.verifyCertification(userId.getData(), k) : subject == key ? s.verifyCertification(k)
					: s.verifyCertification(k, subject.toPublicKey());
		}
		catch (ProtocolException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ProtocolException(e, 119, ProtocolException.describe(e));
		}
	}
}
