package FenvoZa;

/**
 * The subpackets a user ID gives when it has no signature.
 */
class SubpacketDefaults
{
	/** A signature creation time subpacket (2) of now. */
	static byte[] creationTime()
	{
		BlockSettings time = new BlockSettings();
		time.setTypeWithFlag(2, 2, false);
		time.setTime(System.currentTimeMillis());
		return time.encode();
	}

	/** A key expiration time subpacket (9) of 0: the key does not expire. */
	static byte[] expirationTime()
	{
		return new byte[] { 5, 9, 0, 0, 0, 0 };
	}

	/** A features subpacket (30) with modification detection. */
	static byte[] features()
	{
		return new byte[] { 2, 30, 1 };
	}
}
