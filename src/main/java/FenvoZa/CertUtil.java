/*
 * Static helpers the certificate store uses. They turn PEM, Base64 or DER input into DER, parse
 * X.509 data with java.security.cert, map signature OIDs to names and key algorithms to small
 * codes, render X.500 names, hash data, and derive public keys from private keys through
 * BouncyCastle. Bad certificate data and unsupported algorithms are reported as ProtocolException
 * with code 271 or 272. Failures while building or verifying a certificate become CertException.
 * No state is kept besides the two constant tables.
 */
package FenvoZa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.Ed448PrivateKeyParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory;

/** Certificate helpers of the store over java.security.cert (and BouncyCastle's key parameters). */
class CertUtil
{
	/**
	 * Pairs of entries: an even index holds the JCA signature name and the following odd index its
	 * OID. signatureName and signatureOid both step by 2 and rely on this pairing.
	 */
	private static final String[] SIGNATURES = {
		"SHA1withRSA", "1.2.840.113549.1.1.5", "SHA256withRSA", "1.2.840.113549.1.1.11",
		"SHA384withRSA", "1.2.840.113549.1.1.12", "SHA512withRSA", "1.2.840.113549.1.1.13",
		"RSASSA-PSS", "1.2.840.113549.1.1.10", "SHA1withECDSA", "1.2.840.10045.4.1",
		"SHA256withECDSA", "1.2.840.10045.4.3.2", "SHA384withECDSA", "1.2.840.10045.4.3.3",
		"SHA512withECDSA", "1.2.840.10045.4.3.4", "SHA1withDSA", "1.2.840.10040.4.3",
		"SHA256withDSA", "2.16.840.1.101.3.4.3.2", "Ed25519", "1.3.101.112", "Ed448", "1.3.101.113" };
	/**
	 * Indexed by the result of keyType: 1 RSA, 2 DSA, 3 ECC, 4 EdDSA. keyAlgorithmName never reads
	 * index 0.
	 */
	private static final String[] KEY_NAMES = { "", "RSA", "DSA", "ECC", "EdDSA" };

	/** The DER of every PEM block in the text, one after another; text with no block is read as Base64. */
	static byte[] toDer(String pem)
	{
		// The body group stops at the first dash, so it captures the Base64 between the BEGIN
		// marker and its END marker; standard Base64 contains no dash.
		Matcher m = Pattern.compile("-----BEGIN [^-]+-----([^-]*)-----END").matcher(pem);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Several blocks are concatenated: a certificate followed by a second chain certificate
		// yields both DER encodings back to back.
		while (m.find())
			out.writeBytes(StringUtil.decodeBase64(m.group(1).trim()));
		// Empty output means no PEM block matched.
		if (out.size() > 0)
			return out.toByteArray();
		try
		{
			return StringUtil.decodeBase64(pem.trim());
		}
		catch (IllegalArgumentException e)
		{
			// Text that is neither PEM nor valid Base64 is returned as its own bytes.
			return StringUtil.toBytes(pem);
		}
	}

	/** PEM bytes to DER; DER as it is. */
	static byte[] toDer(byte[] data)
	{
		// Only data whose text starts with -----BEGIN after trimming is treated as PEM; null and
		// binary DER pass through unchanged.
		return data != null && StringUtil.asText(data).trim().startsWith("-----BEGIN") ? toDer(StringUtil.asText(data))
				: data;
	}

	static byte[] normalizeEncoding(byte[] data)
	{
		return toDer(data);
	}

	static String toPem(StoreItem item)
	{
		return StringUtil.toPem(item.getPublicKey().getEncoded(), "PUBLIC KEY");
	}

	/** The KeyStore type of a store type (2, 3 PKCS#12; 4, 5 JKS), or null for PEM and DER values. */
	static String storeType(int storeType)
	{
		return storeType == 2 || storeType == 3 ? "PKCS12" : storeType == 4 || storeType == 5 ? "JKS" : null;
	}

	/** The entry as a key pair, or null when it is a certificate without a key. */
	static KeyPairSource toKeyPairSource(StoreItem item, String alias)
	{
		// Returns the item when it holds a key or has no entry at all; an entry without a key
		// yields null.
		return item != null && (item.key != null || item.entry == null) ? item : null;
	}

	static void setKeyPair(SelfSignedCertBuilder builder, KeyPairSource keys)
	{
		builder.keys = keys;
	}

	static CertModel createCertificate(SelfSignedCertBuilder builder, String dn, int serial, int keyUsage, int days,
		X509Certificate issuer, PrivateKey issuerKey, String hash) throws CertException
	{
		try
		{
			// Any builder failure, checked or unchecked, becomes a CertException that carries a
			// readable description.
			return new CertModel(builder.build(dn, serial, keyUsage, days, issuer, issuerKey, hash));
		}
		catch (Exception e)
		{
			throw new CertException("Cannot create the certificate: " + ProtocolException.describe(e), e);
		}
	}

	static String normalizeName(String name)
	{
		try
		{
			// The canonical X.500 form lets names that differ only in spacing or case compare
			// equal as strings; text that is not a valid X.500 name falls back to trimmed
			// lowercase.
			return new X500Principal(name).getName(X500Principal.CANONICAL);
		}
		catch (IllegalArgumentException e)
		{
			return name.trim().toLowerCase();
		}
	}

	static String nameToString(X500Principal name)
	{
		// RFC 1779 form, such as CN=Test, O=Example.
		return name.getName(X500Principal.RFC1779);
	}

	/** The common name (when asked for and present), else the whole name. */
	static String nameToDisplay(X500Principal name, boolean commonName)
	{
		try
		{
			// The first CN wins. When commonName is false the loop never returns, so the full name
			// is used, as it also is when parsing fails.
			for (Rdn r : new LdapName(name.getName()).getRdns())
				if (commonName && r.getType().equalsIgnoreCase("CN"))
					return String.valueOf(r.getValue());
		}
		catch (Exception e)
		{
			// no parts to pick from
		}
		return nameToString(name);
	}

	/** "MD5", "SHA1", "SHA256"... */
	static byte[] digest(String algorithm, byte[] data)
	{
		try
		{
			// Brings SHA names to the JCA spelling: SHA1 and SHA-1 both become SHA-1, SHA256
			// becomes SHA-256, and MD5 passes unchanged.
			return MessageDigest.getInstance(algorithm.replaceFirst("^SHA-?", "SHA-")).digest(data);
		}
		catch (Exception e)
		{
			// Any lookup failure, including an unknown name, is reported with code 272.
			throw new ProtocolException(272, "Unsupported hash algorithm: " + algorithm);
		}
	}

	static CertTime fromTime(long timestamp, TimeZone timeZone)
	{
		return new CertTime(timestamp, timeZone);
	}

	static Vector toKeyUsageList(KeyUsageList list)
	{
		Vector names = new Vector();
		// Stops at the shorter of the bit array and the name table, so extra bits are ignored.
		for (int i = 0; i < list.bits.length && i < KeyUsageList.NAMES.length; i++)
			if (list.bits[i])
				names.add(KeyUsageList.NAMES[i]);
		return names;
	}

	/** The algorithm OID of the certificate's SubjectPublicKeyInfo. */
	static String keyOid(CertModel cert)
	{
		// Each parse reads from offset 0 of the previous contents: first the SubjectPublicKeyInfo,
		// then its first element (the AlgorithmIdentifier), then that element's leading OID.
		ValueBase spki = new ValueBase(), algorithm = new ValueBase();
		spki.parse(cert.x509.getPublicKey().getEncoded(), 0);
		algorithm.parse(spki.contents, 0);
		ObjectIdentifierValue oid = new ObjectIdentifierValue();
		oid.parse(algorithm.contents, 0);
		return oid.value;
	}

	static int keyType(String algorithm)
	{
		String a = algorithm.toUpperCase();
		// Codes match the KEY_NAMES indices. Any name starting with ED, such as Ed25519, Ed448 or
		// EdDSA, gives 4, and unknown names give 0.
		return a.equals("RSA") ? 1 : a.equals("DSA") ? 2 : a.equals("EC") ? 3 : a.startsWith("ED") ? 4 : 0;
	}

	static String keyAlgorithmName(CertModel cert)
	{
		String a = cert.x509.getPublicKey().getAlgorithm();
		// Known algorithms are renamed from the table, so EC becomes ECC and RSA stays RSA;
		// unknown ones keep the provider's name.
		return keyType(a) == 0 ? a : KEY_NAMES[keyType(a)];
	}

	/** KeyUsage bits as flags: 0x80 digitalSignature ... 0x01 encipherOnly, 0x8000 decipherOnly. */
	static int keyUsageFlags(CertModel cert)
	{
		int flags = 0;
		// Bit i for i < 8 maps to 0x80 >> i, bit 8 (decipherOnly) maps to 0x8000, and later bits
		// are ignored. For example, digitalSignature and keyEncipherment (bits 0 and 2) give 0x80
		// | 0x20 = 0xA0.
		for (int i = 0; cert.usageBytes != null && i < cert.usageBytes.length && i < 9; i++)
			if (cert.usageBytes[i])
				flags |= i < 8 ? 0x80 >> i : 0x8000;
		return flags;
	}

	static String signatureName(String oid)
	{
		for (int i = 1; i < SIGNATURES.length; i += 2)
			if (SIGNATURES[i].equals(oid))
				return SIGNATURES[i - 1];
		// An unknown OID is returned as given.
		return oid;
	}

	static String signatureOid(String name)
	{
		// Names match without regard to case; an unknown name throws with code 272 instead of
		// returning null.
		for (int i = 0; i < SIGNATURES.length; i += 2)
			if (SIGNATURES[i].equalsIgnoreCase(name))
				return SIGNATURES[i + 1];
		throw new ProtocolException(272, "Unsupported signature algorithm: " + name);
	}

	static PublicKey toPublicKey(CertModel cert)
	{
		return cert.x509.getPublicKey();
	}

	static EncodedCertificate[] toEncodedArray(Vector chain)
	{
		return (EncodedCertificate[]) chain.toArray(new EncodedCertificate[0]);
	}

	/** Whether the issuer's key signed the certificate. */
	static boolean isIssuedBy(CertModel cert, EncodedCertificate issuer) throws CertException
	{
		try
		{
			// A bad signature or a wrong key type gives false. Other errors, such as issuer bytes
			// that toCertificate cannot parse, become CertException.
			cert.x509.verify(toCertificate(issuer.getBytes()).getPublicKey());
			return true;
		}
		catch (SignatureException | InvalidKeyException e)
		{
			return false;
		}
		catch (Exception e)
		{
			throw new CertException("Cannot check the certificate's signature: " + ProtocolException.describe(e), e);
		}
	}

	static X509Certificate toCertificate(byte[] der)
	{
		try
		{
			// Parses one certificate from the DER, and the result is cast to X509Certificate.
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
		}
		catch (Exception e)
		{
			throw new ProtocolException(e, 271, "Invalid certificate data: " + ProtocolException.describe(e));
		}
	}

	/** The public key of an RSA (CRT), EC or EdDSA private key; null for other keys. */
	static PublicKey publicKeyOf(PrivateKey key) throws Exception
	{
		// Reads the private key's encoding with BouncyCastle to reach its algorithm parameters.
		AsymmetricKeyParameter p = PrivateKeyFactory.createKey(key.getEncoded()), pub;
		if (p instanceof RSAPrivateCrtKeyParameters)
			pub = new RSAKeyParameters(false, ((RSAPrivateCrtKeyParameters) p).getModulus(),
					((RSAPrivateCrtKeyParameters) p).getPublicExponent());
		else if (p instanceof ECPrivateKeyParameters)
		{
			ECPrivateKeyParameters ec = (ECPrivateKeyParameters) p;
			// The EC public point is the generator G multiplied by the private scalar d, on the
			// same curve parameters.
			pub = new ECPublicKeyParameters(ec.getParameters().getG().multiply(ec.getD()).normalize(), ec.getParameters());
		}
		else if (p instanceof Ed25519PrivateKeyParameters)
			pub = ((Ed25519PrivateKeyParameters) p).generatePublicKey();
		else if (p instanceof Ed448PrivateKeyParameters)
			pub = ((Ed448PrivateKeyParameters) p).generatePublicKey();
		else
			return null;
		// The derived key is encoded as SubjectPublicKeyInfo and reloaded through the KeyFactory
		// of the private key's algorithm, so callers receive a standard PublicKey.
		byte[] spki = SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(pub).getEncoded();
		return KeyFactory.getInstance(key.getAlgorithm()).generatePublic(new X509EncodedKeySpec(spki));
	}
}
