package FenvoZa;

/** The key usage bits of a certificate (X.509 KeyUsage, bit 0 = digitalSignature). */
class KeyUsageList
{
	static final String[] NAMES = { "digitalSignature", "nonRepudiation", "keyEncipherment", "dataEncipherment",
		"keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly" };
	boolean[] bits = new boolean[0];

	void setData(boolean[] bits)
	{
		this.bits = bits == null ? new boolean[0] : bits;
	}
}
