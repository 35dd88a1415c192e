/*
 * Wraps an initialised javax.crypto Cipher for streaming AEAD work and offers static key agreement
 * and ML-KEM helpers on BouncyCastle. pointForCurve makes a fresh EcParams for a curve id, and
 * computeSharedSecret combines it with a peer's EcParams. The ML-KEM methods rely on kem to
 * recover the parameter set from a key's byte length.
 */
package FenvoZa;

import java.security.SecureRandom;
import javax.crypto.Cipher;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.SecretWithEncapsulation;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.MLKEMKeyPairGenerator;
import org.bouncycastle.crypto.kems.MLKEMExtractor;
import org.bouncycastle.crypto.kems.MLKEMGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.MLKEMKeyGenerationParameters;
import org.bouncycastle.crypto.params.MLKEMParameters;
import org.bouncycastle.crypto.params.MLKEMPrivateKeyParameters;
import org.bouncycastle.crypto.params.MLKEMPublicKeyParameters;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;
import org.bouncycastle.crypto.params.X448PrivateKeyParameters;
import org.bouncycastle.crypto.params.X448PublicKeyParameters;
import org.bouncycastle.util.BigIntegers;

/**
 * The crypto facade: an AEAD cipher instance (over an initialised javax.crypto Cipher), and static ECDH/XDH and
 * ML-KEM operations on BouncyCastle.
 */
class AeadEngine
{
	/**
	 * Indexes 0, 1 and 2 hold ML-KEM-512, 768 and 1024; both generateKeyPair and kem index into
	 * this order.
	 */
	private static final MLKEMParameters[] KEM = { MLKEMParameters.ml_kem_512, MLKEMParameters.ml_kem_768,
			MLKEMParameters.ml_kem_1024 };

	private final Cipher cipher;

	AeadEngine(Cipher cipher)
	{
		this.cipher = cipher;
	}

	/** The output so far; with last = true, all of it (with the tag when encrypting). */
	byte[] encrypt(byte[] data, int offset, int length, boolean last) throws Exception
	{
		byte[] out = last ? cipher.doFinal(data, offset, length) : cipher.update(data, offset, length);
		// update can return null while the cipher buffers input; callers then get an empty array.
		return out == null ? new byte[0] : out;
	}

	byte[] decrypt(byte[] data, int offset, int length, boolean last) throws Exception
	{
		// The direction comes from the mode the cipher was initialised with, so decrypting is the
		// same call.
		return encrypt(data, offset, length, last);
	}

	static boolean isFipsMode()
	{
		return GlobalSettings.fipsMode;
	}

	/** A fresh key pair on the curve. */
	static EcParams pointForCurve(int curveId) throws CryptoException
	{
		// Only ids 0 to 6 are accepted, and the check runs before any key material is made.
		if (curveId < 0 || curveId > 6)
			throw new CryptoException("Unknown ECC curve algorithm.");
		EcParams p = new EcParams();
		p.curveId = curveId;
		SecureRandom random = new SecureRandom();
		// Ids 3 and 5 make an X25519 key, whose raw public key goes to encoded rather than data.
		if (curveId == 3 || curveId == 5)
		{
			X25519PrivateKeyParameters k = new X25519PrivateKeyParameters(random);
			p.privateKey = k;
			p.encoded = k.generatePublicKey().getEncoded();
		}
		else if (p.isEncodedOnly())
		{
			X448PrivateKeyParameters k = new X448PrivateKeyParameters(random);
			p.privateKey = k;
			p.encoded = k.generatePublicKey().getEncoded();
		}
		else
		{
			ECKeyPairGenerator g = new ECKeyPairGenerator();
			g.init(new ECKeyGenerationParameters(p.domain(), random));
			AsymmetricCipherKeyPair pair = g.generateKeyPair();
			p.privateKey = pair.getPrivate();
			// Other curves store the public point uncompressed in data, which computeSharedSecret
			// decodes for the peer.
			p.data = ((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false);
		}
		return p;
	}

	/** The ECDH (x coordinate) or X25519/X448 secret of our key and the peer's point. */
	static byte[] computeSharedSecret(EcParams own, EcParams peer)
	{
		// Sized for the XDH outputs: 56 bytes for X448 and 32 for X25519. The ECDH branch replaces
		// this array.
		byte[] secret = new byte[own.bitLength() == 448 ? 56 : 32];
		if (own.privateKey instanceof X25519PrivateKeyParameters)
			((X25519PrivateKeyParameters) own.privateKey).generateSecret(new X25519PublicKeyParameters(peer.encoded), secret, 0);
		else if (own.privateKey instanceof X448PrivateKeyParameters)
			((X448PrivateKeyParameters) own.privateKey).generateSecret(new X448PublicKeyParameters(peer.encoded), secret, 0);
		else
		{
			ECDomainParameters d = own.domain();
			ECDHBasicAgreement a = new ECDHBasicAgreement();
			a.init((CipherParameters) own.privateKey);
			// The agreement is left-padded to the field size in bytes, so a 256-bit curve yields
			// 32 bytes even when the x coordinate has leading zeros.
			secret = BigIntegers.asUnsignedByteArray(a.getFieldSize(),
					a.calculateAgreement(new ECPublicKeyParameters(d.getCurve().decodePoint(peer.data), d)));
		}
		return secret;
	}

	/** An ML-KEM-512/768/1024 key pair: {private key (expanded form), public key}. */
	static byte[][] generateKeyPair(int paramBits) throws CryptoException
	{
		if (paramBits != 512 && paramBits != 768 && paramBits != 1024)
			throw new CryptoException("Unsupported ML-KEM parameter set.");
		MLKEMKeyPairGenerator g = new MLKEMKeyPairGenerator();
		// 512 / 256 - 2 = 0, 768 gives 1 and 1024 gives 2, picking from KEM.
		g.init(new MLKEMKeyGenerationParameters(new SecureRandom(), KEM[paramBits / 256 - 2]));
		AsymmetricCipherKeyPair pair = g.generateKeyPair();
		return new byte[][] {
			((MLKEMPrivateKeyParameters) pair.getPrivate())
					.withPreferredFormat(MLKEMPrivateKeyParameters.EXPANDED_KEY).getEncoded(),
			((MLKEMPublicKeyParameters) pair.getPublic()).getEncoded() };
	}

	/** {ciphertext, shared secret} for the peer's public key. */
	static byte[][] encapsulate(byte[] publicKey) throws CryptoException
	{
		// The parameter set comes from the key length 384k + 32: 800, 1184 or 1568 bytes for k =
		// 2, 3 or 4.
		SecretWithEncapsulation s = new MLKEMGenerator(new SecureRandom())
				.generateEncapsulated(new MLKEMPublicKeyParameters(kem(publicKey, 384, 32), publicKey));
		return new byte[][] { s.getEncapsulation(), s.getSecret() };
	}

	static byte[] decapsulate(byte[] privateKey, byte[] ciphertext) throws CryptoException
	{
		try
		{
			// Expanded private keys are 768k + 96 bytes (1632, 2400 or 3168); any other length
			// fails in kem.
			return new MLKEMExtractor(new MLKEMPrivateKeyParameters(kem(privateKey, 768, 96), privateKey))
					.extractSecret(ciphertext);
		}
		catch (IllegalArgumentException e)
		{
			throw new CryptoException("Invalid ML-KEM ciphertext: " + e.getMessage());
		}
	}

	// the parameter set from a key length of per * k + extra bytes, k = 2, 3 or 4
	private static MLKEMParameters kem(byte[] key, int per, int extra) throws CryptoException
	{
		// A null key gives k = -1 and is rejected without its length being read; otherwise k is
		// (length - extra) / per - 2.
		int k = key == null ? -1 : (key.length - extra) / per - 2;
		// The remainder test rejects lengths between valid sizes. For example, 801 for a public
		// key gives k = 0 but a remainder of 1.
		if (k < 0 || k > 2 || (key.length - extra) % per != 0)
			throw new CryptoException("Invalid ML-KEM key length.");
		return KEM[k];
	}
}
