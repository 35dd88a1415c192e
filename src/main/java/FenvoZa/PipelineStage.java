package FenvoZa;

class PipelineStage extends ProcessorBase
{
	private CipherState state;
	
	PipelineStage(byte[] key, byte[] counter, int v1, int m, long s, int count, int sp) throws CipherException
	{
		super(counter, 64, 64, v1, m, 64);
		state = new CipherState();
		state.init(key, counter, s, count, sp);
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
