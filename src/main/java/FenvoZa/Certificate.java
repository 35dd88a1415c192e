/*
 * Copies a store entry's certificate chain and private key at construction. getEncoded returns the
 * DER of the chain's first certificate, or an empty array when the chain is empty.
 */
package FenvoZa;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/** A certificate chain with its private key, taken from a certificate store. */
class Certificate
{
	final X509Certificate[] chain;
	final PrivateKey key;

	Certificate(CertificateSource store, String alias)
	{
		java.security.cert.Certificate[] certs = store.getCertificateArray(alias);
		chain = new X509Certificate[certs.length];
		for (int i = 0; i < certs.length; i++)
			chain[i] = (X509Certificate) certs[i];
		key = store.getPrivateKey(alias);
	}

	public byte[] getEncoded()
	{
		try
		{
			return chain.length == 0 ? Defaults.EMPTY_BYTES : chain[0].getEncoded();
		}
		catch (Exception e)
		{
			// Encoding errors are rethrown unchecked.
			throw new ProtocolException(e);
		}
	}
}
