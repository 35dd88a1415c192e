/*
 * Wraps one CertModel; getEncoded returns the DER of its X.509 certificate and turns encoding
 * failures into ProtocolException.
 */
package FenvoZa;

/** One certificate of a store. */
class CertificateEntry
{
	CertModel cert;

	public CertificateEntry()
	{
	}

	CertificateEntry(CertModel cert)
	{
		this.cert = cert;
	}

	public byte[] getEncoded()
	{
		try
		{
			// Requires cert to be set; the no-argument constructor leaves it null.
			return cert.x509.getEncoded();
		}
		catch (Exception e)
		{
			throw new ProtocolException(e);
		}
	}
}
