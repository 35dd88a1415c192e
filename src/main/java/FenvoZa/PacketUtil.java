/*
 * Treats a missing signature and one with an empty body alike.
 */
package FenvoZa;

class PacketUtil
{
	static boolean isEmpty(SignaturePacket signature)
	{
		return signature == null || signature.getDataLength() == 0;
	}
}
