/*
 * Holds certificate details as package fields with one setter each. The strings start empty, the
 * encoded form starts as Defaults.EMPTY_BYTES, and the digests and parameters stay null until they
 * are set.
 */
package FenvoZa;

import java.util.Vector;

/** The details of the certificate (or bare public key) selected in a store. */
class KeyInfo
{
	String publicKeyAlgorithm = "", notBefore = "", notAfter = "", subjectName = "", subjectDisplayName = "",
		alias = "", serialNumber = "", signatureAlgorithm = "", currentAlias = "", commonNameDisplay = "",
		certificateVersion = "", issuer = "";
	/**
	 * Only encoded has a non-null default; md5, sha1 and sha256 are null until their setters run.
	 */
	byte[] encoded = Defaults.EMPTY_BYTES, md5, sha1, sha256;
	Object parameters;
	/**
	 * setKeyUsages replaces this vector with the caller's own instance.
	 */
	Vector keyUsages = new Vector();
	int keyUsageFlags;
	boolean primary;

	/**
	 * Returns the stored array itself, so changes made by the caller show up here.
	 */
	public byte[] getEncoded() { return encoded; }

	void setEncodedCertificate(byte[] v) { encoded = v; }
	void setPublicKeyAlgorithm(String v) { publicKeyAlgorithm = v; }
	void setNotBefore(String v) { notBefore = v; }
	void setNotAfter(String v) { notAfter = v; }
	void setSubjectName(String v) { subjectName = v; }
	void setSubjectDisplayName(String v) { subjectDisplayName = v; }
	void setAlias(String v) { alias = v; }
	void setSerialNumber(String v) { serialNumber = v; }
	void setSignatureAlgorithm(String v) { signatureAlgorithm = v; }
	void setCurrentAlias(String v) { currentAlias = v; }
	void setCommonNameDisplay(String v) { commonNameDisplay = v; }
	void setCertificateVersion(String v) { certificateVersion = v; }
	void setIssuer(String v) { issuer = v; }
	void setMd5(byte[] v) { md5 = v; }
	void setSha1(byte[] v) { sha1 = v; }
	void setSha256(byte[] v) { sha256 = v; }
	void setParameters(Object v) { parameters = v; }
	void setKeyUsages(Vector v) { keyUsages = v; }
	void setKeyUsageFlags(int v) { keyUsageFlags = v; }
	void setPrimary(boolean v) { primary = v; }
}
