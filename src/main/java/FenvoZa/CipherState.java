package FenvoZa;

import java.util.Arrays;
import org.bouncycastle.crypto.engines.ChaCha7539Engine;
import org.bouncycastle.crypto.engines.ChaChaEngine;
import org.bouncycastle.crypto.engines.Salsa20Engine;
import org.bouncycastle.crypto.engines.XChaCha20Engine;
import org.bouncycastle.crypto.engines.XSalsa20Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Keystream of the Salsa20 family on BouncyCastle: ChaCha (salsa = 0) or Salsa20, with an 8-byte nonce and the given
 * rounds, a 12-byte nonce (RFC 7539) or a 24-byte one (XChaCha20 / XSalsa20), from 64-byte block number counter.
 */
class CipherState
{
	private Salsa20Engine engine;

	void init(byte[] key, byte[] nonce, long counter, int rounds, int salsa) throws CipherException
	{
		try
		{
			engine = nonce.length == 24 ? (salsa != 0 ? new XSalsa20Engine() : new XChaCha20Engine())
				: nonce.length == 12 ? new ChaCha7539Engine() : salsa != 0 ? new Salsa20Engine(rounds) : new ChaChaEngine(rounds);
			engine.init(true, new ParametersWithIV(new KeyParameter(key), nonce));
			engine.skip(counter * 64);
		}
		catch (RuntimeException e)
		{
			throw new CipherException(e.getMessage());
		}
	}

	void generate(byte[] block)
	{
		Arrays.fill(block, (byte) 0);
		engine.processBytes(block, 0, block.length, block, 0);
	}
}
