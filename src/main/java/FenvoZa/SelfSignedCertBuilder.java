package FenvoZa;

import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.EdECKey;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import javax.security.auth.x500.X500Principal;

/** Makes an X.509 v3 certificate for a key pair, signed by that key or by an issuer's. */
class SelfSignedCertBuilder
{
	KeyPairSource keys;

	public SelfSignedCertBuilder()
	{
	}

	/** keyUsage: flags as CertUtil.keyUsageFlags gives them (0: no KeyUsage extension); hash: "SHA1", "SHA256"... */
	X509Certificate build(String dn, int serial, int keyUsage, int days, X509Certificate issuer, PrivateKey issuerKey,
		String hash) throws Exception
	{
		PrivateKey signer = issuerKey != null ? issuerKey : keys.getPrivateKey();
		String algorithm = signer instanceof EdECKey ? ((EdECKey) signer).getParams().getName()
			: hash + "with" + (signer.getAlgorithm().equals("EC") ? "ECDSA" : signer.getAlgorithm());
		uk algorithmId = new uk(), tbs = new uk(), version = new uk(), validity = new uk(), cert = new uk();
		algorithmId.z();
		algorithmId.b(CertUtil.signatureOid(algorithm));
		if (algorithm.endsWith("RSA"))
			algorithmId.a(Defaults.EMPTY_BYTES, 5);
		tbs.z();
		version.k(0xA0);
		version.a(new RowLimitSetter().toDer());
		tbs.a(version);
		tbs.f(serial);
		tbs.a(algorithmId);
		tbs.a(issuer != null ? issuer.getSubjectX500Principal().getEncoded() : new X500Principal(dn).getEncoded());
		long now = System.currentTimeMillis();
		validity.z();
		validity.a(time(now));
		validity.a(time(now + days * 86400000L));
		tbs.a(validity);
		tbs.a(new X500Principal(dn).getEncoded());
		tbs.a(keys.getPublicKey().getEncoded());
		if (keyUsage != 0)
		{
			uk extensions = new uk(), list = new uk(), usage = new uk(), bits = new uk();
			bits.d(keyUsage > 0xff ? new byte[] { (byte) (keyUsage & 0xff), (byte) 0x80 } : new byte[] { (byte) keyUsage }, 3);
			usage.z();
			usage.b("2.5.29.15");
			usage.a(new byte[] { (byte) 0xff }, 1);
			usage.a(bits.C(), 4);
			list.z();
			list.a(usage);
			extensions.k(0xA3);
			extensions.a(list);
			tbs.a(extensions);
		}
		Signature signature = Signature.getInstance(algorithm);
		signature.initSign(signer);
		signature.update(tbs.C());
		cert.z();
		cert.a(tbs);
		cert.a(algorithmId);
		cert.d(signature.sign(), 3);
		return CertUtil.toCertificate(cert.C());
	}

	/** UTCTime before 2050, GeneralizedTime from then on. */
	private static byte[] time(long t)
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		String s = f.format(new Date(t)) + "Z";
		UtcTime time = new UtcTime(s.compareTo("2050") < 0 ? s.substring(2) : s);
		time.tag = s.compareTo("2050") < 0 ? 23 : 24;
		return time.toDer();
	}
}
