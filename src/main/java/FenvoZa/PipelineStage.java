/*
 * Stream-mode block processor whose blocks come from a CipherState initialised with the
 * constructor's key, nonce, counter and round settings, so the key and IV already count as set.
 */
package FenvoZa;

class PipelineStage extends ProcessorBase
{
	private CipherState state;
	
	PipelineStage(byte[] key, byte[] nonce, int cipherMode, int paddingMode, long counter, int rounds, int salsa)
			throws CipherException
	{
		super(nonce, 64, 64, cipherMode, paddingMode, 64);
		state = new CipherState();
		state.init(key, nonce, counter, rounds, salsa);
		keySet = true;
		ivSet = true;
		streamMode = true;
	}
	
	@Override
	protected void nextBlock() throws Exception
	{
		state.generate(block);
	}
}
