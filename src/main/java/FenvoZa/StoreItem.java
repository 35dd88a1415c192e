package FenvoZa;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Hashtable;

/** An entry found in a store: a certificate, a private key, a bare public key, or a certificate with its key. */
class StoreItem implements KeyPairSource
{
	CertificateEntry entry;
	Hashtable attributes = new Hashtable();
	PrivateKey key;
	PublicKey pub;
	boolean encrypted;

	public PrivateKey getPrivateKey()
	{
		return key;
	}

	public PublicKey getPublicKey()
	{
		return pub != null || entry == null ? pub : entry.cert.x509.getPublicKey();
	}

	public int getKeyType()
	{
		return CertUtil.keyType(getPublicKey() != null ? getPublicKey().getAlgorithm() : key.getAlgorithm());
	}

	public Object getParameters()
	{
		return getPublicKey();
	}

	boolean isEncrypted()
	{
		return encrypted;
	}

	byte[] getPublicKeyBytes()
	{
		return pub == null ? Defaults.EMPTY_BYTES : pub.getEncoded();
	}
}
