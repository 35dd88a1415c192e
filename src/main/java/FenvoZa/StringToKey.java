/*
 * Holds one OpenPGP S2K specifier. read replaces it with the one parsed from a packet, and write
 * encodes it. deriveKey turns a password into key bytes with it, and toString describes it.
 */
package FenvoZa;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.bcpg.S2K;
import org.bouncycastle.openpgp.operator.bc.BcPBEDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;

/**
 * An OpenPGP string-to-key specifier (simple, salted, iterated and salted, Argon2); BouncyCastle derives the key.
 */
public class StringToKey
{
	/**
	 * Until read replaces it, the specifier is iterated and salted, with hash id 8, count byte
	 * 0xFF and 8 salt bytes from SecureRandom.generateSeed.
	 */
	private S2K s2k = S2K.saltedAndIteratedS2K(8, new SecureRandom().generateSeed(8), 0xFF);

	/** Fills out with the key of keyBits bits made from the password. */
	public void deriveKey(PacketBuffer out, String password, int keyBits) throws Exception
	{
		// 7, 8, 9: the AES ids of a 128, 192 or 256-bit key
		out.setBytes(new BcPBEDataDecryptorFactory(password.toCharArray(), new BcPGPDigestCalculatorProvider())
				.makeKeyFromPassPhrase(5 + keyBits / 64, s2k));
	}

	void read(PgpPacket p) throws ProtocolException
	{
		// Type 4 (Argon2) has no hash byte. Every other type, including an unsupported one, reads
		// a hash byte before any check.
		int type = p.readNumber(1), hash = type == 4 ? 0 : p.readNumber(1);
		PacketBuffer salt = new PacketBuffer();
		// The salt comes before the remaining fields, so a type 3 count byte is read after the 8
		// salt bytes. Type 4 reads 16 salt bytes, then three one-byte Argon2 parameters.
		if (type == 1 || type == 3 || type == 4)
			p.readBytes(salt, type == 4 ? 16 : 8);
		if (type == 0)
			s2k = S2K.simpleS2K(hash);
		else if (type == 1)
			s2k = S2K.saltedS2K(hash, salt.getBytes());
		else if (type == 3)
			s2k = S2K.saltedAndIteratedS2K(hash, salt.getBytes(), p.readNumber(1));
		else if (type == 4)
			s2k = S2K.argon2S2K(new S2K.Argon2Params(salt.getBytes(), p.readNumber(1), p.readNumber(1), p.readNumber(1)));
		else
			throw new ProtocolException(108, "Unsupported S2K type " + type);
	}

	/**
	 * Encodes through a BCPGOutputStream into a byte array and then appends the bytes; an
	 * IOException is rethrown as a ProtocolException.
	 */
	void write(PacketBuffer out) throws ProtocolException
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			s2k.encode(new BCPGOutputStream(bytes));
			out.append(bytes.toByteArray());
		}
		catch (java.io.IOException e)
		{
			throw new ProtocolException(e);
		}
	}

	@Override
	public String toString()
	{
		// Only types 0, 1, 3 and 4 can be held here, so the last branch names Argon2. Only type 3
		// adds a count, and Argon2 shows no hash.
		int type = s2k.getType();
		return (type == 0 ? "Simple" : type == 1 ? "Salted" : type == 3 ? "Iterated and salted" : "Argon2")
			+ (type == 4 ? "" : ", hash " + s2k.getHashAlgorithm()) + (type == 3 ? ", count " + s2k.getIterationCount() : "");
	}
}
