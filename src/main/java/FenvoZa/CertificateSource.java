/*
 * Interface a certificate store implements. load fills it from a store type, raw bytes and a
 * password. Callers look up key details by thumbprint, by issuer and serial number, or by alias
 * and certificate bytes. They can also fetch private and public keys as objects or PEM, read an
 * alias's chain, and walk the entries with a StoreVisitor.
 */
package FenvoZa;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

/** A loaded certificate store: its certificates, keys and their details. */
interface CertificateSource
{
	void load(int storeType, byte[] data, String password);

	Hashtable getAttributes();

	KeyInfo getKeyInfo(String thumbprint);

	KeyInfo getKeyInfo(String issuer, String serialNumber);

	KeyInfo getKeyInfo(String alias, byte[] certificateBytes);

	PrivateKey getPrivateKey(String alias);

	PublicKey getPublicKey(String alias, byte[] certificateBytes);

	String getPublicKeyPem(String alias, byte[] certificateBytes);

	String getPrivateKeyPem(String alias);

	boolean hasPrivateKey(String alias);

	String getPasswordHint(String alias);

	int getStoreType();

	EncodedCertificate[] getCertificateChain(String alias);

	void visit(StoreVisitor visitor) throws Exception;

	java.security.cert.Certificate[] getCertificateArray(String alias);

	X509Certificate getCertificate();

	void setCertificate(X509Certificate certificate);
}
