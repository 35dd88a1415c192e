package FenvoZa;

/** A store certificate under its alias, with its thumbprints in lower-case hex. */
class AliasEntry
{
	CertificateEntry entry;
	String alias = "", issuer = "";
	boolean primary;

	String md5Hash()
	{
		return hash("MD5");
	}

	String sha1Hash()
	{
		return hash("SHA1");
	}

	String sha256Hash()
	{
		return hash("SHA256");
	}

	private String hash(String algorithm)
	{
		return StringUtil.bytesToString(CertUtil.digest(algorithm, entry.getEncoded())).toLowerCase();
	}
}
