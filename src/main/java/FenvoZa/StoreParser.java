package FenvoZa;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Vector;
import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Reads a store with java.security: a KeyStore (PKCS#12, JKS), or DER values one after another (X.509
 * certificates, PKCS#7 bundles, PKCS#8 or PKCS#1 private keys, encrypted PKCS#8 keys, public keys).
 */
class StoreParser
{
	private static final String[] KEY_ALGORITHMS = { "RSA", "EC", "DSA", "EdDSA", "XDH" };
	private final Vector entries = new Vector(), keys = new Vector();
	private StoreItem primary;
	private String error = "";

	public StoreParser()
	{
	}

	/** keyStoreType: a KeyStore type, or null for DER values. */
	void load(byte[] data, String keyStoreType, String password)
	{
		// A null password is used as an empty one.
		char[] pw = password == null ? new char[0] : password.toCharArray();
		try
		{
			if (keyStoreType != null)
				loadKeyStore(data, keyStoreType, pw);
			else
				for (int offset = 0; offset < (data = CertUtil.toDer(data)).length; )
				{
					// parse returns the end offset of the DER value starting at offset, so values
					// are taken one after another.
					int end = new ValueBase().parse(data, offset);
					// whole is true only when this value spans all the data, which is what lets
					// addDer try it as a PKCS#12 store.
					addDer(Arrays.copyOfRange(data, offset, end), pw, data.length == end - offset);
					offset = end;
				}
			// The primary item is the first key item if there is one, otherwise the first
			// certificate, otherwise null.
			primary = keys.isEmpty() ? entries.isEmpty() ? null : (StoreItem) entries.get(0) : (StoreItem) keys.get(0);
			// A key found without a certificate (from DER) is joined to the first certificate,
			// which then becomes primary.
			if (primary != null && primary.entry == null && primary.key != null && !entries.isEmpty())
			{
				((StoreItem) entries.get(0)).key = primary.key;
				primary = (StoreItem) entries.get(0);
			}
		}
		catch (Exception e)
		{
			primary = null;
			// A wrong password gives a fixed message; any other failure is described as it is.
			error = e instanceof UnrecoverableKeyException || e.getCause() instanceof UnrecoverableKeyException
				? "Error decoding key: The specified password is not correct." : ProtocolException.describe(e);
		}
	}

	private void loadKeyStore(byte[] data, String type, char[] pw) throws Exception
	{
		KeyStore ks = KeyStore.getInstance(type);
		ks.load(new ByteArrayInputStream(data), pw);
		for (String alias : Collections.list(ks.aliases()))
		{
			boolean isKey = ks.isKeyEntry(alias);
			java.security.cert.Certificate[] chain = isKey ? ks.getCertificateChain(alias)
					: new java.security.cert.Certificate[] { ks.getCertificate(alias) };
			// A key entry with no chain gets an item that is not added to entries.
			StoreItem item = chain == null ? new StoreItem() : add(Arrays.asList(chain));
			if (isKey && ks.getKey(alias, pw) instanceof PrivateKey)
			{
				item.key = (PrivateKey) ks.getKey(alias, pw);
				keys.add(item);
			}
			for (KeyStore.Entry.Attribute a : ks.getEntry(alias,
					isKey ? new KeyStore.PasswordProtection(pw) : null).getAttributes())
				item.attributes.put(a.getName(), a.getValue());
		}
	}

	/** Adds the certificates not seen yet; returns the item of the first. */
	private StoreItem add(Collection<? extends java.security.cert.Certificate> certs)
	{
		StoreItem first = null;
		for (java.security.cert.Certificate c : certs)
		{
			StoreItem item = null;
			// Certificates are matched by equality; add never stores a duplicate, so there is at
			// most one match.
			for (Object o : entries)
				if (((StoreItem) o).entry.cert.x509.equals(c))
					item = (StoreItem) o;
			if (item == null)
			{
				item = new StoreItem();
				item.entry = new CertificateEntry(new CertModel((X509Certificate) c));
				entries.add(item);
			}
			// first is the item for the first certificate in certs, whether new or already
			// present.
			first = first == null ? item : first;
		}
		return first;
	}

	private void addDer(byte[] der, char[] pw, boolean whole) throws Exception
	{
		try
		{
			// Tries an X.509 certificate or PKCS#7 bundle first.
			add(CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(der)));
			return;
		}
		catch (Exception e)
		{
			// not a certificate
		}
		StoreItem item = new StoreItem();
		try
		{
			EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(der);
			// For PBES2, the cipher name comes from the parameters' toString.
			String alg = "PBES2".equals(info.getAlgName()) ? info.getAlgParameters().toString() : info.getAlgName();
			try
			{
				Cipher c = Cipher.getInstance(alg);
				c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(alg).generateSecret(new PBEKeySpec(pw)),
						info.getAlgParameters());
				der = info.getKeySpec(c).getEncoded();
			}
			catch (Exception e)
			{
				// With a password, a failed decryption means the password is wrong; without one,
				// the key is kept as an encrypted item that has no key.
				if (pw.length > 0)
					throw new UnrecoverableKeyException(ProtocolException.describe(e));
				item.encrypted = true;
				keys.add(item);
				return;
			}
		}
		catch (java.io.IOException e)
		{
			// not encrypted
		}
		// Wraps the bytes as PKCS#8 with the rsaEncryption OID, an ASN.1 NULL (tag 5) and an OCTET
		// STRING (tag 4), so that a bare PKCS#1 RSA key can be read.
		DerBuilder pkcs8 = new DerBuilder(), rsa = new DerBuilder();
		pkcs8.setSequence();
		pkcs8.writeInteger(0);
		rsa.setSequence();
		rsa.writeOid("1.2.840.113549.1.1.1");
		rsa.writeValue(Defaults.EMPTY_BYTES, 5);
		pkcs8.write(rsa);
		pkcs8.writeValue(der, 4);
		// Tries the bytes as given first, then in the RSA wrapper, each with every algorithm in
		// turn.
		for (byte[] candidate : new byte[][] { der, pkcs8.toDer() })
			for (String alg : KEY_ALGORITHMS)
				try
				{
					item.key = KeyFactory.getInstance(alg).generatePrivate(new PKCS8EncodedKeySpec(candidate));
					item.pub = CertUtil.publicKeyOf(item.key);
					keys.add(item);
					return;
				}
				catch (Exception e)
				{
					// another algorithm
				}
		// Only when no private key matches are the bytes tried as an X.509 public key.
		for (String alg : KEY_ALGORITHMS)
			try
			{
				item.pub = KeyFactory.getInstance(alg).generatePublic(new X509EncodedKeySpec(der));
				keys.add(item);
				return;
			}
			catch (Exception e)
			{
				// another algorithm
			}
		// Only a value spanning the whole input can be a PKCS#12 file; otherwise unknown data
		// fails the load with 271.
		if (!whole)
			throw new ProtocolException(271, "Unknown data in the certificate store.");
		loadKeyStore(der, "PKCS12", pw);
	}

	StoreItem getPrimaryEntry()
	{
		return primary;
	}

	String getErrorMessage()
	{
		return error;
	}

	/** The certificates, each a StoreItem. */
	Vector getEntries()
	{
		return entries;
	}

	boolean hasPublicKeyOnly()
	{
		// True only for a store holding a public key with no certificate and no private key.
		return entries.isEmpty() && primary != null && primary.key == null && primary.pub != null;
	}

	/** Makes the certificate with this subject the primary entry. */
	void selectAlias(String subject)
	{
		// The last match wins; with no match, primary stays as it was.
		for (Object o : entries)
			if (CertUtil.nameToString(((StoreItem) o).entry.cert.subject.name).equals(subject))
				primary = (StoreItem) o;
	}
}
