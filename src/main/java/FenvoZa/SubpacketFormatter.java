package FenvoZa;

/**
 * Names the algorithm ids of a preference subpacket: 11 symmetric, 34 AEAD; other types list the ids.
 */
class SubpacketFormatter
{
	static String formatAlgorithms(int subpacketType, byte[] ids)
	{
		StringBuilder s = new StringBuilder();
		for (byte id : ids)
		{
			s.append(s.length() > 0 ? ", " : "");
			s.append(subpacketType == 34 ? CryptoUtil.getAeadAlgorithmName(id)
					: subpacketType == 11 ? CryptoUtil.getSymmetricAlgorithmName(id) : String.valueOf(id & 0xFF));
		}
		return s.toString();
	}
}
