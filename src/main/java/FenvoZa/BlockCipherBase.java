/*
 * Abstract block-cipher base that passes the IV, sizes, cipher mode, padding and feedback bits on
 * to ProcessorBase.
 */
package FenvoZa;

abstract class BlockCipherBase extends ProcessorBase
{
	BlockCipherBase(byte[] iv, int blockBytes, int outputBytes, int cipherMode, int paddingMode, int feedbackBits)
	{
		super(iv, blockBytes, outputBytes, cipherMode, paddingMode, feedbackBits);
	}
}
