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
		// An EdDSA key signs under its curve name. Other keys get hash + "with" + the key
		// algorithm, with "EC" named ECDSA; for example "SHA256withECDSA".
		String algorithm = signer instanceof EdECKey ? ((EdECKey) signer).getParams().getName()
			: hash + "with" + (signer.getAlgorithm().equals("EC") ? "ECDSA" : signer.getAlgorithm());
		DerBuilder algorithmId = new DerBuilder(), tbs = new DerBuilder(), version = new DerBuilder(),
			validity = new DerBuilder(), cert = new DerBuilder();
		algorithmId.setSequence();
		algorithmId.writeOid(CertUtil.signatureOid(algorithm));
		// Only RSA signature identifiers carry a parameters value after the OID.
		if (algorithm.endsWith("RSA"))
			algorithmId.writeValue(Defaults.EMPTY_BYTES, 5);
		tbs.setSequence();
		version.setTag(0xA0);
		version.write(new RowLimitSetter().toDer());
		tbs.write(version);
		tbs.writeInteger(serial);
		// The same identifier is written here and after the signed part; the two must match.
		tbs.write(algorithmId);
		// With an issuer, its subject is the issuer name; without one, dn is both issuer and
		// subject.
		tbs.write(issuer != null ? issuer.getSubjectX500Principal().getEncoded() : new X500Principal(dn).getEncoded());
		long now = System.currentTimeMillis();
		validity.setSequence();
		validity.write(time(now));
		// The long literal keeps the product from overflowing int: 365 days is 31,536,000,000 ms.
		validity.write(time(now + days * 86400000L));
		tbs.write(validity);
		tbs.write(new X500Principal(dn).getEncoded());
		tbs.write(keys.getPublicKey().getEncoded());
		if (keyUsage != 0)
		{
			DerBuilder extensions = new DerBuilder(), list = new DerBuilder(), usage = new DerBuilder(), bits = new DerBuilder();
			// Flags above the low byte take a second byte, and only that byte's top bit is
			// written.
			bits.writeBitString(keyUsage > 0xff ? new byte[] { (byte) (keyUsage & 0xff), (byte) 0x80 }
				: new byte[] { (byte) keyUsage }, 3);
			usage.setSequence();
			usage.writeOid("2.5.29.15");
			// Marks the KeyUsage extension as critical.
			usage.writeValue(new byte[] { (byte) 0xff }, 1);
			usage.writeValue(bits.toDer(), 4);
			list.setSequence();
			list.write(usage);
			extensions.setTag(0xA3);
			extensions.write(list);
			tbs.write(extensions);
		}
		Signature signature = Signature.getInstance(algorithm);
		signature.initSign(signer);
		// The signature covers the DER of the to-be-signed part exactly as it is written into the
		// certificate below.
		signature.update(tbs.toDer());
		cert.setSequence();
		cert.write(tbs);
		cert.write(algorithmId);
		cert.writeBitString(signature.sign(), 3);
		return CertUtil.toCertificate(cert.toDer());
	}

	/** UTCTime before 2050, GeneralizedTime from then on. */
	private static byte[] time(long t)
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		String s = f.format(new Date(t)) + "Z";
		// The compare looks at the year prefix: "20491231235959Z" is before "2050" and loses its
		// century, giving "491231235959Z".
		UtcTime time = new UtcTime(s.compareTo("2050") < 0 ? s.substring(2) : s);
		time.tag = s.compareTo("2050") < 0 ? 23 : 24;
		return time.toDer();
	}
}
