package FenvoZa;

class PgpConstants
{
	/** A key flags subpacket (27) with the flags certify and sign. */
	static final byte[] DEFAULT_KEY_FLAGS = { 3, 27, 3, 0 };
}
