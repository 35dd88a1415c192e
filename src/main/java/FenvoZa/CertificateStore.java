/*
 * Opens a certificate or key store from bytes and answers lookups against it. load keeps the
 * password, type code and a copy of the data, then loadCertificates runs StoreParser, wraps each
 * parsed certificate in an AliasEntry and keeps the primary entry's key pair source and
 * attributes. The getKeyInfo overloads, getPublicKey, getPublicKeyPem and getCertificateChain all
 * scan that entry list. buildKeyInfo also reselects the parser's alias, which switches
 * keyStoreSource to the matched entry, and stores the encoded result that getCertificate later
 * returns, so getCertificate yields null until a lookup has stored non-empty bytes.
 */
package FenvoZa;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Vector;

public class CertificateStore extends Defaults implements CertificateSource
{
	protected KeyPairSource keyStoreSource = null;
	protected String alias = "";
	/**
	 * AliasEntry objects whose alias is the certificate's subject name (via getIssuerName) and
	 * whose issuer is its issuer name (via getSubjectName).
	 */
	protected Vector entries = new Vector();
	protected String currentAlias = "";
	protected int storeTypeCode = 0;
	protected byte[] rawData = EMPTY_BYTES;
	protected String password = "";
	/**
	 * Filled only for an unencrypted primary entry that the parser reports as public-key-only;
	 * when non-empty, buildKeyInfo describes this key and ignores which certificate matched.
	 */
	protected byte[] publicKeyBytes = EMPTY_BYTES;
	/**
	 * Encoding of the last KeyInfo built, read back by getCertificate.
	 */
	protected byte[] certificateBytes = EMPTY_BYTES;
	protected Hashtable attributes = new Hashtable();
	
	/**
	 * Kept after loading so buildKeyInfo can select the matched alias and reload the key pair
	 * source and attributes from it.
	 */
	private StoreParser storeParser = null;
	
	protected CertificateStore()
	{
		super(new Object());
	}
	
	@Override
	public void load(int storeType, byte[] data, String password)
	{
		this.password = password;
		this.storeTypeCode = storeType;
		this.rawData = StringUtil.copy(data);
		loadCertificates(storeType, data);
	}
	
	public void reset()
	{
	}

	private void loadCertificates(int storeType, byte[] data)
	{
		// Type codes 20 and 23 are rejected before any parsing.
		if (storeType == 20 || storeType == 23)
			throw new ProtocolException(702, "PKCS#11 store type is not supported in Java");

		// text-based store types are converted to DER first
		if (storeType == 6 || storeType == 8 || storeType == 13 || storeType == 14 || storeType == 16 || storeType == 18 || storeType == 21)
		{
			String pem = StringUtil.asText(data);
			data = CertUtil.toDer(pem);
		}

		// Null or empty data, including an empty conversion result, returns without parsing or
		// adding entries and without an error.
		if (data == null || data.length == 0)
			return;

		// Set before the throw below so the catch block can map the parser's own message to a
		// specific error code.
		String storeError = "";
		try
		{
			storeParser = new StoreParser();
			storeParser.load(data, CertUtil.storeType(storeType), password);
			if (storeParser.getPrimaryEntry() == null)
			{
				storeError = storeParser.getErrorMessage();
				throw new ProtocolException("Invalid certificate data");
			}

			Vector storeEntries = storeParser.getEntries();
			for (int i = 0; i < storeEntries.size(); i++)
			{
				StoreItem entry = (StoreItem)storeEntries.get(i);
				AliasEntry nameEntry = new AliasEntry();
				nameEntry.entry = entry.entry;
				// alias gets the subject name and issuer the issuer name, despite the helper
				// names.
				nameEntry.alias = getIssuerName(entry.entry);
				nameEntry.issuer = getSubjectName(entry.entry);
				entries.add(nameEntry);
			}

			if (storeParser.getPrimaryEntry() != null)
			{
				keyStoreSource = CertUtil.toKeyPairSource(storeParser.getPrimaryEntry(), alias);
				attributes = storeParser.getPrimaryEntry().attributes;

				if (!storeParser.getPrimaryEntry().isEncrypted())
				{
					if (storeParser.hasPublicKeyOnly())
					{
						publicKeyBytes = storeParser.getPrimaryEntry().getPublicKeyBytes();
						if (publicKeyBytes.length == 0)
						{
							// When the entry has no raw key bytes, its PEM text is produced and
							// the header and footer lines (each matched with a CRLF ending) are
							// removed, leaving base64 that decodes to the key bytes.
							String publicKeyText = CertUtil.toPem(storeParser.getPrimaryEntry());
							publicKeyText = publicKeyText.replace("-----BEGIN PUBLIC KEY-----\r\n", "");
							publicKeyText = publicKeyText.replace("-----END PUBLIC KEY-----\r\n", "");
							publicKeyBytes = StringUtil.decodeBase64(publicKeyText);
						}
					}
				}
			}
		}
		catch (ProtocolException ex)
		{
			// Two known parser messages become their own codes; an exception already carrying 9999
			// passes through unchanged, and everything else is rewrapped as 271 with the original
			// message appended.
			if (storeError.contains("Error decoding key: The specified password is not correct."))
				throw new ProtocolException(280, "Error decoding key: The specified password is not correct.");
			if (storeError.contains("Cannot open certificate store: PPK version 3 is not supported in FIPS compliance mode."))
				throw new ProtocolException(9999, "Cannot open certificate store: PPK version 3 is not supported in FIPS compliance mode.");
			if (ex.getCode() == 9999)
				throw ex;

			String message = "The certificate store could not be opened: " + ProtocolException.messageOf(ex);
			throw new ProtocolException(271, message);
		}

		// A store holding only a key pair and no certificates gets one generated certificate,
		// marked primary so buildKeyInfo's alias branch picks it first.
		if (entries.size() == 0 && keyStoreSource != null && keyStoreSource.getPrivateKey() != null)
		{
			AliasEntry keyEntry = new AliasEntry();
			keyEntry.entry = createSelfSignedKey(keyStoreSource);
			StringUtil.clear(getEncodedCertificate(keyEntry.entry));
			keyEntry.alias = getIssuerName(keyEntry.entry);
			keyEntry.issuer = getSubjectName(keyEntry.entry);
			keyEntry.primary = true;
			entries.add(keyEntry);
		}
	}
	
	private static CertificateEntry createSelfSignedKey(KeyPairSource keyStore)
	{
		CertificateEntry entry = new CertificateEntry();
		SelfSignedCertBuilder builder = new SelfSignedCertBuilder();
		CertUtil.setKeyPair(builder, keyStore);
		try
		{
			// The subject is "CN=pem_key_" plus a random id, signed with SHA256; a CertException
			// from building it is rethrown as ProtocolException.
			entry.cert = CertUtil.createCertificate(builder, "CN=pem_key_" + StringUtil.randomId(), 1, 0, 365, null, null,
				"SHA256");
		}
		catch (CertException ex)
		{
			throw new ProtocolException(ex);
		}
		return entry;
	}
		
	@Override
	public Hashtable getAttributes()
	{
		return attributes;
	}

	@Override
	public KeyInfo getKeyInfo(String thumbprint)
	{
		return buildKeyInfo("", "", "", null, thumbprint);
	}

	@Override
	public KeyInfo getKeyInfo(String issuer, String serialNumber)
	{
		return buildKeyInfo(issuer, serialNumber, "", null, null);
	}

	@Override
	public KeyInfo getKeyInfo(String alias, byte[] certificateBytes)
	{
		return buildKeyInfo("", "", alias, certificateBytes, null);
	}
	
	/**
	 * Exactly one matching mode is used per call: a non-empty thumbprint, else a non-empty issuer
	 * and serial pair, else alias and certificate bytes.
	 */
	protected KeyInfo buildKeyInfo(String issuer, String serialNumber, String alias, byte[] certificateBytes, String thumbprint)
	{
		AliasEntry certEntry = null;
		// Lowercased once so every entry is compared against the same casing.
		if (thumbprint != null)
			thumbprint = thumbprint.toLowerCase();
		
		for (int i = 0; i < entries.size(); i++)
		{
			AliasEntry entry = (AliasEntry)entries.get(i);
			if (thumbprint != null && thumbprint.length() > 0)
			{
				String hash = "";
				// The hex length picks the digest: 32 characters means MD5, 40 means SHA-1, 64
				// means SHA-256; any other length throws 272 on the first entry, and not at all if
				// the store has no entries.
				if (thumbprint.length() == 32)
					hash = entry.md5Hash();
				else if (thumbprint.length() == 40)
					hash = entry.sha1Hash();
				else if (thumbprint.length() == 64)
					hash = entry.sha256Hash();
				else
					throw new ProtocolException(272, "Unsupported thumbprint hash algorithm.");
				
				if (hash.equals(thumbprint))
				{
					certEntry = entry;
					break;
				}
			}
			else if (issuer.length() > 0 && serialNumber.length() > 0)
			{
				String subject = getSubjectName(entry.entry);
				String entrySerial = getSerialNumber(entry.entry);
				// The issuer argument is compared against the certificate's issuer field and the
				// serial case-insensitively; there is no break, so the last matching entry wins.
				if (subject.equals(issuer) && entrySerial.toUpperCase().equals(serialNumber.toUpperCase()))
					certEntry = entry;
			}
			else
			{
				String subject = getIssuerName(entry.entry);
				// A "*" alias or a primary entry ends the scan at once, so a primary entry wins
				// even over a later exact alias match.
				if (alias.equals("*") || entry.primary)
				{
					certEntry = entry;
					break;
				}
				if (StringUtil.matches(subject, alias) || StringUtil.matches(CertUtil.normalizeName(subject), CertUtil.normalizeName(alias)))
				{
					certEntry = entry;
					break;
				}
				// A substring hit is kept only if nothing matched yet, and the scan continues in
				// case a later entry matches exactly.
				if (certEntry == null && (subject.toLowerCase().indexOf(alias.toLowerCase()) > -1 || CertUtil.normalizeName(subject).toLowerCase().indexOf(CertUtil.normalizeName(alias.toLowerCase())) > -1))
					certEntry = entry;
	
				// Equal certificate bytes override any earlier choice but do not stop the scan.
				if (StringUtil.bytesEqual(CertUtil.normalizeEncoding(certificateBytes), getEncodedCertificate(entry.entry)))
					certEntry = entry;
			}
		}
		
		KeyInfo keyInfo = new KeyInfo();
		// Public-key-only stores never throw "Cannot find": the fingerprints are taken over the
		// DER form of the stored key rather than a certificate.
		if (this.publicKeyBytes != null && this.publicKeyBytes.length > 0)
		{
			keyInfo.setEncodedCertificate(publicKeyBytes);
			if (keyStoreSource.getKeyType() == 1)
				keyInfo.setPublicKeyAlgorithm("RSA");
			else if (keyStoreSource.getKeyType() == 2)
				keyInfo.setPublicKeyAlgorithm("DSA");
			else if (keyStoreSource.getKeyType() == 3)
				keyInfo.setPublicKeyAlgorithm("ECC");
			else if (keyStoreSource.getKeyType() == 4)
				keyInfo.setPublicKeyAlgorithm("EdDSA");
			
			byte[] x509Bytes = CertUtil.toDer(publicKeyBytes);
			keyInfo.setMd5(CertUtil.digest("MD5", x509Bytes));
			keyInfo.setSha1(CertUtil.digest("SHA1", x509Bytes));
			keyInfo.setSha256(CertUtil.digest("SHA256", x509Bytes));
			if (keyStoreSource != null)
				keyInfo.setParameters(keyStoreSource.getParameters());
			if (MapUtil.hasKey(attributes, "JWK-NotBefore"))
				keyInfo.setNotBefore((String)MapUtil.getValue(attributes, "JWK-NotBefore"));
			if (MapUtil.hasKey(attributes, "JWK-NotAfter"))
				keyInfo.setNotAfter((String)MapUtil.getValue(attributes, "JWK-NotAfter"));
		}
		else
		{
			// Reached with no match when no entry fitted the criteria or the store is empty.
			if (certEntry == null)
				throw new ProtocolException(272, "Cannot find specified certificate.");

			currentAlias = getIssuerName(certEntry.entry);
			if (storeParser != null)
			{
				// Selecting the alias switches keyStoreSource and attributes to the matched entry,
				// so later getPrivateKey and getAttributes calls refer to it.
				storeParser.selectAlias(currentAlias);
				keyStoreSource = CertUtil.toKeyPairSource(storeParser.getPrimaryEntry(), this.alias);
				attributes = storeParser.getPrimaryEntry().attributes;
			}
			byte[] encoded = getEncodedCertificate(certEntry.entry);
			keyInfo.setEncodedCertificate(encoded);
			keyInfo.setNotBefore(getNotBefore(certEntry.entry));
			keyInfo.setNotAfter(getNotAfter(certEntry.entry));
			keyInfo.setKeyUsages(getKeyUsages(certEntry.entry));
			// getIssuerName reads the certificate's subject field, so this is the subject name.
			keyInfo.setSubjectName(getIssuerName(certEntry.entry));
			keyInfo.setSubjectDisplayName(getIssuerDisplayName(certEntry.entry));
			keyInfo.setAlias(certEntry.alias);
			keyInfo.setPublicKeyAlgorithm(getPublicKeyAlgorithm(certEntry.entry));
			keyInfo.setKeyUsageFlags(getKeyUsageFlags(certEntry.entry));
			keyInfo.setSerialNumber(getSerialNumber(certEntry.entry));
			keyInfo.setSignatureAlgorithm(getSignatureAlgorithm(certEntry.entry));
			keyInfo.setCurrentAlias(currentAlias);
			keyInfo.setCommonNameDisplay(getIssuerDisplayName(certEntry.entry));
			
			keyInfo.setMd5(CertUtil.digest("MD5", encoded));
			keyInfo.setSha1(CertUtil.digest("SHA1", encoded));
			keyInfo.setSha256(CertUtil.digest("SHA256", encoded));
			keyInfo.setCertificateVersion(getCertificateVersion(certEntry.entry));
			keyInfo.setIssuer(certEntry.issuer);
			keyInfo.setPrimary(certEntry.primary);
		}

		// Recorded after both branches so getCertificate returns whatever this lookup produced.
		this.certificateBytes = keyInfo.getEncoded();
		return keyInfo;
	}
	
	protected byte[] getEncodedCertificate(CertificateEntry entry)
	{
		return StringUtil.copy(entry.getEncoded());
	}
	
	protected String getNotBefore(CertificateEntry entry)
	{
		return CertUtil.fromTime(entry.cert.tbs.validity.notBefore.timestamp, entry.cert.tbs.validity.notBefore.timeZone).toCalendar().format("dd-MMM-yyyy HH:mm:ss");
	}
	
	protected String getNotAfter(CertificateEntry entry)
	{
		return CertUtil.fromTime(entry.cert.tbs.validity.notAfter.timestamp, entry.cert.tbs.validity.notAfter.timeZone).toCalendar().format("dd-MMM-yyyy HH:mm:ss");
	}
	
	protected Vector getKeyUsages(CertificateEntry entry)
	{
		if (entry.cert.tbs.extensions.hasKeyUsage)
		{
			KeyUsageList usageList = new KeyUsageList();
			usageList.setData(entry.cert.tbs.extensions.usageBytes);
			return CertUtil.toKeyUsageList(usageList);
		}
		return new Vector();
	}
	
	protected String getSubjectName(CertificateEntry entry)
	{
		return CertUtil.nameToString(entry.cert.tbs.issuer.name);
	}

	protected String getSubjectDisplayName(CertificateEntry entry)
	{
		return CertUtil.nameToDisplay(entry.cert.tbs.issuer.name, true);
	}
	
	protected static String getPublicKeyOid(CertificateEntry entry)
	{
		return CertUtil.keyOid(entry.cert.tbs.publicKeyInfo);
	}

	protected String getPublicKeyAlgorithm(CertificateEntry entry)
	{
		return CertUtil.keyAlgorithmName(entry.cert.tbs.publicKeyInfo);
	}
	
	protected int getKeyUsageFlags(CertificateEntry entry)
	{
		return CertUtil.keyUsageFlags(entry.cert.tbs.publicKeyInfo);
	}

	/**
	 * Pads the hex form back to two digits per byte, since BigInteger drops leading zeros: bytes
	 * 00 0A give "A", which is padded to "000A".
	 */
	protected String getSerialNumber(CertificateEntry entry)
	{
		byte[] bytes = entry.cert.tbs.serialNumber.bytes;
		String serial = new BigInteger(1, bytes).toString(16).toUpperCase();
		for (int i = serial.length(); i < bytes.length * 2; i++)
			serial = "0" + serial;
		return serial;
	}
	
	protected String getSignatureAlgorithm(CertificateEntry entry)
	{
		return CertUtil.signatureName(entry.cert.signature.algorithm.oid);
	}
	
	protected static String getIssuerName(CertificateEntry entry)
	{
		return CertUtil.nameToString(entry.cert.tbs.subject.name);
	}

	protected static String getIssuerDisplayName(CertificateEntry entry)
	{
		return CertUtil.nameToDisplay(entry.cert.tbs.subject.name, true);
	}

	protected String getCertificateVersion(CertificateEntry entry)
	{
		// X.509 encodes versions 1 to 3 as 0 to 2; any other value gives an empty string.
		switch (((IntegerValue)entry.cert.tbs.versionInfo.version).value)
		{
			case 0:
				return "V1";
			case 1:
				return "V2";
			case 2:
				return "V3";
			default:
				return "";
		}
	}
	
	@Override
	public PrivateKey getPrivateKey(String alias)
	{
		if (keyStoreSource != null)
			return keyStoreSource.getPrivateKey();

		return null;
	}

	/**
	 * The loaded key pair source takes priority; only without it are entries scanned, where "*"
	 * and exact matches keep the last hit, a substring hit is kept only if none came before, and
	 * equal bytes override.
	 */
	@Override
	public PublicKey getPublicKey(String alias, byte[] certificateBytes)
	{
		if (keyStoreSource != null)
			return keyStoreSource.getPublicKey();

		AliasEntry certEntry = null;
		for (int i = 0; i < entries.size(); i++)
		{
			AliasEntry entry = (AliasEntry)entries.get(i);
			if (alias.equals("*"))
				certEntry = entry;
			else if (getIssuerName(entry.entry).equals(alias))
				certEntry = entry;
			else if (certEntry == null && getIssuerName(entry.entry).indexOf(alias) > -1)
				certEntry = entry;

			if (StringUtil.bytesEqual(CertUtil.normalizeEncoding(certificateBytes), getEncodedCertificate(entry.entry)))
				certEntry = entry;
		}

		return getPublicKey(certEntry == null ? null : certEntry.entry);
	}

	protected PublicKey getPublicKey(CertificateEntry entry)
	{
		if (entry == null)
			return null;
		return CertUtil.toPublicKey(entry.cert.tbs.publicKeyInfo);
	}
	
	/**
	 * The reverse priority of getPublicKey: a matching certificate entry wins and the key pair
	 * source is used only when no entry matched; with neither, the PEM wraps empty key bytes.
	 */
	@Override
	public String getPublicKeyPem(String alias, byte[] certificateBytes)
	{
		AliasEntry certEntry = null;
		for (int i = 0; i < entries.size(); i++)
		{
			AliasEntry entry = (AliasEntry)entries.get(i);
			if (alias.equals("*"))
				certEntry = entry;
			else if (getIssuerName(entry.entry).equals(alias))
				certEntry = entry;
			else if (certEntry == null && getIssuerName(entry.entry).indexOf(alias) > -1)
				certEntry = entry;
			if (StringUtil.bytesEqual(CertUtil.normalizeEncoding(certificateBytes), getEncodedCertificate(entry.entry)))
				certEntry = entry;
		}
		
		byte[] keyBytes = EMPTY_BYTES;
		PublicKey publicKey = null;
		String algorithm = "";
		if (certEntry == null || certEntry.entry == null)
		{
			if (keyStoreSource != null)
			{
				publicKey = keyStoreSource.getPublicKey();
				if (keyStoreSource.getKeyType() == 1)
					algorithm = "RSA";
				else if (keyStoreSource.getKeyType() == 2)
					algorithm = "DSA";
				else if (keyStoreSource.getKeyType() == 3)
					algorithm = "ECC";
				else if (keyStoreSource.getKeyType() == 4)
					algorithm = "EdDSA";
			}
		}
		else
		{
			publicKey = getPublicKey(certEntry.entry);
			algorithm = getPublicKeyAlgorithm(certEntry.entry);
		}

		if (publicKey != null)
			keyBytes = publicKey.getEncoded();
		
		return StringUtil.normalize(StringUtil.toPem(keyBytes, "PUBLIC KEY"));
	}

	/**
	 * Any exception while reading or encoding the key yields null instead of propagating.
	 */
	@Override
	public String getPrivateKeyPem(String alias)
	{
		try
		{
			if (keyStoreSource == null)
				return null;

			PrivateKey privateKey = keyStoreSource.getPrivateKey();
			byte[] keyBytes = EMPTY_BYTES;
			if (privateKey != null)
				keyBytes = privateKey.getEncoded();
			return StringUtil.normalize(StringUtil.toPem(keyBytes, "PRIVATE KEY"));
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	@Override
	public boolean hasPrivateKey(String alias)
	{
		try
		{
			if (keyStoreSource == null)
				return false;

			return keyStoreSource.getPrivateKey() != null;
		}
		catch (Exception ex)
		{
			return false;
		}
	}
	
	@Override
	public String getPasswordHint(String alias)
	{
		return "";
	}
	
	/**
	 * Returns -1 for a store with certificates but no key pair, 0 when nothing was loaded, and
	 * otherwise the key pair source's key type.
	 */
	@Override
	public int getStoreType()
	{
		if (keyStoreSource == null)
		{
			if (entries.size() > 0)
				return -1;
			else
				return 0;
		}
		else
			return keyStoreSource.getKeyType();
	}

	/**
	 * The last entry whose alias equals the argument is used, falling back to the first entry; the
	 * chain starts with that certificate followed by its issuers.
	 */
	@Override
	public EncodedCertificate[] getCertificateChain(String alias)
	{
		Vector chain = new Vector();
		CertificateEntry certificateEntry = null;
		for (int i = 0; i < entries.size(); i++)
		{
			AliasEntry entry = (AliasEntry)entries.get(i);
			if (entry.alias.equals(alias))
				certificateEntry = entry.entry;
		}
		if (certificateEntry == null && entries.size() > 0)
			certificateEntry = ((AliasEntry)entries.get(0)).entry;
		
		if (certificateEntry != null)
		{
			chain.add(new EncodedCertificate(StringUtil.toPem(getEncodedCertificate(certificateEntry), "CERTIFICATE")));
			collectIssuerChain(certificateEntry, chain);
		}
		return CertUtil.toEncodedArray(chain);
	}
	
	/**
	 * Walks upward: stops at a certificate whose subject and issuer names are equal, otherwise
	 * finds an entry whose subject equals the issuer and adds it only if isIssuedBy confirms it. A
	 * failed check or CertException moves on to the next candidate, and the first accepted issuer
	 * recurses and ends the loop.
	 */
	private void collectIssuerChain(CertificateEntry parent, Vector chain)
	{
		String subject = getIssuerName(parent);
		String issuer = getSubjectName(parent);
		if (subject.equals(issuer))
			return;

		for (int i = 0; i < entries.size(); i++)
		{
			AliasEntry entry = (AliasEntry)entries.get(i);
			if (issuer.equals(getIssuerName(entry.entry)))
			{
				EncodedCertificate certificate = new EncodedCertificate(StringUtil.toPem(getEncodedCertificate(entry.entry), "CERTIFICATE"));
				try
				{
					if (!CertUtil.isIssuedBy(parent.cert, certificate))
						continue;
	
					chain.add(certificate);
					collectIssuerChain(entry.entry, chain);
					return;
				}
				catch (CertException ex)
				{
				}
			}
		}
	}
	
	@Override
	public void visit(StoreVisitor visitor) throws Exception
	{
		for (int i = 0; i < entries.size(); i++)
		{
			CertificateEntry certificateEntry = ((AliasEntry)entries.get(i)).entry;
			// Passes the subject name, then the issuer name, then the serial, with false for every
			// entry.
			visitor.visit(StringUtil.toPem(getEncodedCertificate(certificateEntry), "CERTIFICATE"), getIssuerName(certificateEntry), getSubjectName(certificateEntry), getSerialNumber(certificateEntry), false);
		}
	}

	@Override
	public Certificate[] getCertificateArray(String alias)
	{
		EncodedCertificate[] encoded = getCertificateChain(alias);
		Certificate[] jceChain = new Certificate[encoded.length];
		for (int i = 0; i < encoded.length; i++)
			jceChain[i] =  CertUtil.toCertificate(encoded[i].getBytes());
		return jceChain;
	}

	@Override
	public X509Certificate getCertificate()
	{
		if (this.certificateBytes != null && this.certificateBytes.length > 0)
			return CertUtil.toCertificate(this.certificateBytes);
		
		return null;
	}

	@Override
	public void setCertificate(X509Certificate certificate)
	{
		// Always throws; this store cannot be given a certificate after loading.
		throw new ProtocolException(702, "Functionality not available");
	}
	
}
