package FenvoZa;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.bcpg.AEADUtils;
import org.bouncycastle.bcpg.SymmetricKeyUtils;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.jcajce.provider.util.DigestFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.util.encoders.Hex;

/**
 * OpenPGP helpers: algorithm names and sizes, text and hex for the dumps, and the CFB, HKDF and AEAD ciphers
 * (javax.crypto over the BouncyCastle provider).
 */
class CryptoUtil
{
	private static final BouncyCastleProvider BC = new BouncyCastleProvider();
	private static final String[] MODES = { "", "CBC", "ECB", "OFB", "CFB", "", "CTR" };
	private static final String[] AEAD = { "None", "EAX", "OCB", "GCM" };

	static void decodeText(PacketBuffer out, byte[] data, int offset, int length)
	{
		out.append(Arrays.copyOfRange(data, offset, offset + length));
	}

	/** The time of a time value with no data: the epoch. */
	static long defaultTime()
	{
		return 0L;
	}

	static void formatDate(long time, String pattern, PacketBuffer out)
	{
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		out.append(f.format(time));
	}

	static void appendHex(byte[] data, int length, PacketBuffer out)
	{
		out.append(Hex.toHexString(data, 0, Math.min(length, data.length)).toUpperCase());
	}

	static String toHex(byte value)
	{
		return String.format("%02X", value & 0xFF);
	}

	/** The fingerprint in groups of four hex digits. */
	static void writeFingerprint(byte[] data, int length, PacketBuffer out)
	{
		String hex = Hex.toHexString(data, 0, length).toUpperCase();
		for (int i = 0; i < hex.length(); i += 4)
			out.append((i > 0 ? " " : "") + hex.substring(i, Math.min(i + 4, hex.length())));
	}

	static String algorithmName(int id)
	{
		switch (id)
		{
		case 1: case 2: case 3: return "RSA";
		case 16: case 20: return "ElGamal";
		case 17: return "DSA";
		case 18: return "ECDH";
		case 19: return "ECDSA";
		case 22: return "EdDSA";
		case 25: return "X25519";
		case 26: return "X448";
		case 27: return "Ed25519";
		case 28: return "Ed448";
		default: return "Unknown (" + id + ")";
		}
	}

	static String getSymmetricAlgorithmName(byte id)
	{
		return PGPUtil.getSymmetricCipherName(id);
	}

	static String getAeadAlgorithmName(int id)
	{
		return id >= 0 && id < AEAD.length ? AEAD[id] : "Unknown (" + id + ")";
	}

	static int getKeySizeBits(byte id)
	{
		return SymmetricKeyUtils.getKeyLengthInBits(id);
	}

	/** 64-bit blocks for the ids up to DES (6), 128-bit ones from AES (7) on. */
	static int getBlockSizeBits(byte id)
	{
		return id < 7 ? 64 : 128;
	}

	static int getAeadTagLength(int id)
	{
		return AEADUtils.getAuthTagLength(id);
	}

	static int getAeadNonceLength(int id)
	{
		return AEADUtils.getIVLength(id);
	}

	/** A cipher of the OpenPGP symmetric algorithm; mode 1 CBC, 2 ECB, 3 OFB, 4 CFB, 6 CTR; padding 2 PKCS7, else none. */
	static CipherTransform createCipher(byte alg, byte[] key, byte[] iv, boolean decrypt, int mode, int padding)
			throws GeneralSecurityException
	{
		String name = PGPUtil.getSymmetricCipherName(alg);
		Cipher c = Cipher.getInstance(name + "/" + MODES[mode] + "/" + (padding == 2 ? "PKCS5Padding" : "NoPadding"), BC);
		if (mode == 2)
			c.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(key, name));
		else
			c.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(key, name), new IvParameterSpec(iv));
		return (data, offset, length, last) -> {
			try
			{
				byte[] out = last ? c.doFinal(data, offset, length) : c.update(data, offset, length);
				return out == null ? new byte[0] : out;
			}
			catch (GeneralSecurityException e)
			{
				throw new CryptoException(e.getMessage());
			}
		};
	}

	/** HKDF (RFC 5869, no salt) of ikm with the info and the hash named, length bytes. */
	static byte[] deriveKek(int kind, byte[] info, String hash, byte[] ikm, int length)
	{
		HKDFBytesGenerator g = new HKDFBytesGenerator(DigestFactory.getDigest(hash));
		g.init(new HKDFParameters(ikm, null, info));
		byte[] out = new byte[length];
		g.generateBytes(out, 0, length);
		return out;
	}

	/** An AEAD cipher (1 EAX, 2 OCB, 3 GCM) of the symmetric algorithm, with the associated data already fed. */
	static AeadEngine createAead(byte sym, byte aead, byte[] key, byte[] nonce, byte[] ad, int tagLength, boolean decrypt)
			throws GeneralSecurityException
	{
		String name = PGPUtil.getSymmetricCipherName(sym);
		Cipher c = Cipher.getInstance(name + "/" + getAeadAlgorithmName(aead) + "/NoPadding", BC);
		c.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(key, name),
				new GCMParameterSpec(tagLength * 8, nonce));
		c.updateAAD(ad);
		return new AeadEngine(c);
	}

	static void fillRandom(PacketBuffer out, int length)
	{
		byte[] b = new byte[length];
		new SecureRandom().nextBytes(b);
		out.setBytes(b);
	}

	static String getErrorMessage(int code)
	{
		return code == 130 ? "Cannot decrypt the session key." : "OpenPGP error " + code + ".";
	}
}
