/*
 * Turns a signature algorithm name into its two-byte code. The name is looked up in a table of
 * named schemes first, then built from a hash and a signature index.
 */
package FenvoZa;

/** TLS signature scheme names to their code points (RFC 8446 4.2.3, RFC 5246 7.4.1.4.1). */
class SignatureSchemeCodes
{
	/**
	 * NAMES and CODES are parallel: the name at index i maps to CODES[i], so both arrays must
	 * change together and keep the same length.
	 */
	private static final String[] NAMES = {
		"rsa_pkcs1_sha1", "ecdsa_sha1", "rsa_pkcs1_sha256", "ecdsa_secp256r1_sha256", "rsa_pkcs1_sha384",
		"ecdsa_secp384r1_sha384", "rsa_pkcs1_sha512", "ecdsa_secp521r1_sha512", "rsa_pss_sha256", "rsa_pss_sha384",
		"rsa_pss_sha512", "ed25519", "ed448", "rsa_pss_pss_sha256", "rsa_pss_pss_sha384", "rsa_pss_pss_sha512" };
	private static final int[] CODES = {
		0x0201, 0x0203, 0x0401, 0x0403, 0x0501, 0x0503, 0x0601, 0x0603, 0x0804, 0x0805, 0x0806, 0x0807, 0x0808,
		0x0809, 0x080a, 0x080b };
	private static final String HASHES = "md5,sha1,sha224,sha256,sha384,sha512", SIGNATURES = "rsa,dsa,ecdsa";

	/** A scheme name, or a TLS 1.2 "hash-signature" pair such as "sha256-rsa". */
	static int getCode(String name)
	{
		// Trimming and lower-casing let " ED25519 " match. A null name throws
		// NullPointerException.
		name = name.trim().toLowerCase();
		for (int i = 0; i < NAMES.length; i++)
			if (NAMES[i].equals(name))
				return CODES[i];
		int dash = name.indexOf('-');
		if (dash > 0)
		{
			// For "sha256-rsa", hash is 3 and sig is 0, so the code is (4 << 8) | 1 = 0x0401, the
			// same as rsa_pkcs1_sha256.
			int hash = indexOf(HASHES, name.substring(0, dash)), sig = indexOf(SIGNATURES, name.substring(dash + 1));
			if (hash >= 0 && sig >= 0)
				return (hash + 1) << 8 | (sig + 1);
		}
		// Reached by an unknown scheme, a name with no dash, or a pair with an unknown hash or
		// signature.
		throw new ProtocolException(401, "Unknown signature algorithm: " + name);
	}

	private static int indexOf(String list, String item)
	{
		return java.util.Arrays.asList(list.split(",")).indexOf(item);
	}
}
