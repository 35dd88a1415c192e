package FenvoZa;

/** A certificate in PEM form. */
class EncodedCertificate
{
	final String pem;

	EncodedCertificate(String pem)
	{
		this.pem = pem;
	}

	/** The DER bytes. */
	public byte[] getBytes()
	{
		return CertUtil.toDer(pem);
	}

	public String toString()
	{
		return pem;
	}
}
