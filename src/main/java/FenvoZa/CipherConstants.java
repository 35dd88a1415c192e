package FenvoZa;

/** Cipher constants; EMPTY_BYTES comes from Defaults. */
class CipherConstants extends Defaults
{
	/** Hash of the OpenPGP v6 session-key HKDF (RFC 9580). */
	static final String HKDF_HASH = "SHA-256";

	private CipherConstants()
	{
		super(null);
	}
}
