package FenvoZa;

import java.security.cert.X509Certificate;
import java.util.TimeZone;
import javax.security.auth.x500.X500Principal;

/**
 * An X.509 certificate (parsed by java.security.cert) seen as its ASN.1 structure: cert.tbs.validity.notBefore,
 * cert.tbs.subject.name, cert.signature.algorithm.oid and so on. A level with no fields of its own (tbs, validity,
 * extensions, serialNumber, versionInfo, signature, algorithm, publicKeyInfo) is this node itself.
 */
class CertModel
{
	final X509Certificate x509;
	CertModel tbs, validity, extensions, serialNumber, versionInfo, signature, algorithm, publicKeyInfo, subject, issuer;
	CertTime notBefore, notAfter;
	X500Principal name;
	byte[] bytes;
	ValueBase version;
	boolean hasKeyUsage;
	boolean[] usageBytes;
	String oid;

	CertModel(X509Certificate c)
	{
		x509 = c;
		tbs = validity = extensions = serialNumber = versionInfo = signature = algorithm = publicKeyInfo = this;
		subject = new CertModel(c, c.getSubjectX500Principal());
		issuer = new CertModel(c, c.getIssuerX500Principal());
		notBefore = new CertTime(c.getNotBefore().getTime(), TimeZone.getTimeZone("UTC"));
		notAfter = new CertTime(c.getNotAfter().getTime(), TimeZone.getTimeZone("UTC"));
		bytes = c.getSerialNumber().toByteArray();
		version = new IntegerValue(c.getVersion() - 1);
		usageBytes = c.getKeyUsage();
		hasKeyUsage = usageBytes != null;
		oid = c.getSigAlgOID();
	}

	private CertModel(X509Certificate c, X500Principal name)
	{
		x509 = c;
		this.name = name;
	}
}
