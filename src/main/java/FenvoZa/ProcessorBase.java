/*
 * Runs a subclass's block function under a chaining mode and a padding, keeping the chaining
 * register, the unprocessed input and the keystream position between calls. transform() sends OFB,
 * CFB, CTR and streamMode ciphers to stream(), and CBC and ECB to blocks(), which holds partial
 * blocks in pending until the last call. A last call restarts from the IV in the same direction.
 */
package FenvoZa;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Chaining modes (1 CBC, 2 ECB, 3 OFB, 4 CFB, 6 CTR) and paddings (1 none, 2 PKCS7, 3 zeros, 4 ANSI X9.23,
 * 5 ISO 10126) over a block function. A subclass transforms {@code block} in place in processBlock(), forward while
 * {@code mode} is 2 and inverse while it is 4; a keystream cipher (streamMode) fills {@code block} in nextBlock().
 */
abstract class ProcessorBase implements CipherTransform
{
	protected byte[] block;
	protected int mode = 2;
	protected boolean bufferInput, bufferOutput, keyScheduled, initialized, keySet, ivSet, streamMode;

	private final byte[] iv, reg, feedback;
	private final int size, cipherMode, padding, segment;
	private boolean decrypt;
	private byte[] pending;
	private int pos;

	ProcessorBase(byte[] iv, int blockBytes, int outputBytes, int cipherMode, int paddingMode, int feedbackBits)
	{
		size = blockBytes;
		block = new byte[size];
		// A null IV is replaced by a copy of the fresh block; a given IV is truncated or
		// zero-extended to the block size.
		this.iv = Arrays.copyOf(iv == null ? block : iv, size);
		reg = new byte[size];
		feedback = new byte[size];
		this.cipherMode = cipherMode;
		padding = paddingMode;
		// The CFB segment in bytes is feedbackBits/8 when that is positive and below the block
		// size, otherwise the whole block; e.g. on a 16-byte block, 8 bits gives 1, while 0 or 128
		// gives 16.
		segment = feedbackBits > 0 && feedbackBits / 8 < size ? feedbackBits / 8 : size;
		init(true);
	}

	/** Chooses the direction and starts over from the IV. */
	public void init(boolean encrypt)
	{
		decrypt = !encrypt;
		System.arraycopy(iv, 0, reg, 0, size);
		pending = new byte[0];
		pos = 0;
	}

	protected void processBlock() throws Exception
	{
		throw new CryptoException("This cipher has no block function.");
	}

	/** The next keystream block: the block function over the register, which counts up (CTR) or takes the output (OFB). */
	protected void nextBlock() throws Exception
	{
		forward(reg);
		// OFB feeds the output back as the next register. Otherwise the register counts up
		// big-endian, carrying into the previous byte while a byte wraps to 0.
		if (cipherMode == 3)
			System.arraycopy(block, 0, reg, 0, size);
		else
			for (int i = size - 1; i >= 0 && ++reg[i] == 0; i--);
	}

	private void forward(byte[] in) throws Exception
	{
		System.arraycopy(in, 0, block, 0, size);
		mode = 2;
		processBlock();
	}

	public byte[] transform(byte[] data, int offset, int length, boolean last) throws CryptoException
	{
		try
		{
			byte[] out = streamMode || cipherMode > 2 ? stream(data, offset, length) : blocks(data, offset, length, last);
			// After the last chunk, the register, the pending bytes and the position restart from
			// the IV.
			if (last)
				init(!decrypt);
			return out;
		}
		catch (CryptoException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new CryptoException(e.toString());
		}
	}

	private byte[] stream(byte[] data, int offset, int length) throws Exception
	{
		boolean cfb = cipherMode == 4 && !streamMode;
		if (!streamMode && cipherMode != 3 && !cfb && cipherMode != 6)
			throw new CryptoException("Unsupported cipher mode.");
		byte[] out = new byte[length];
		for (int i = 0; i < length; i++)
		{
			if (pos == 0)
			{
				if (cfb)
					forward(reg);
				else
					nextBlock();
			}
			out[i] = (byte) (data[offset + i] ^ block[pos]);
			// CFB feeds back the ciphertext, which is the input when decrypting and the output
			// when encrypting.
			feedback[pos] = decrypt ? data[offset + i] : out[i];
			if (++pos == (cfb ? segment : size))
			{
				pos = 0;
				if (cfb)
				{
					// Shifts the register left by one segment and appends that segment's
					// ciphertext; e.g. with a 16-byte block and a 1-byte segment, byte 0 drops out
					// and the new byte lands at index 15.
					System.arraycopy(reg, segment, reg, 0, size - segment);
					System.arraycopy(feedback, 0, reg, size - segment, segment);
				}
			}
		}
		return out;
	}

	private byte[] blocks(byte[] data, int offset, int length, boolean last) throws Exception
	{
		byte[] d = Arrays.copyOf(pending, pending.length + length);
		System.arraycopy(data, offset, d, pending.length, length);
		boolean padded = padding == 2 || padding == 4 || padding == 5;
		// This is the byte count to the next block boundary, from 1 to size; e.g. with 16-byte
		// blocks, 20 bytes gives 12 and 32 gives a full 16.
		int extra = size - d.length % size;
		// PKCS7, X9.23 and ISO 10126 always add 1 to size bytes; zero padding adds bytes only when
		// the data is not already aligned.
		if (last && !decrypt && (padded || padding == 3 && extra < size))
		{
			byte[] fill = new byte[extra];
			if (padding == 5)
				new SecureRandom().nextBytes(fill);
			if (padding == 2)
				Arrays.fill(fill, (byte) extra);
			// The last byte holds the count for the three counted paddings, and 0 for zero
			// padding.
			fill[extra - 1] = padded ? (byte) extra : 0;
			d = Arrays.copyOf(d, d.length + extra);
			System.arraycopy(fill, 0, d, d.length - extra, extra);
		}
		int keep = d.length % size;
		if (last && keep != 0)
			throw new CryptoException("Length of the data to " + (decrypt ? "decrypt" : "encrypt") + " is invalid.");
		// When decrypting with a counted padding, an aligned chunk that is not the last keeps its
		// final block back, so padding is stripped only from the true last block.
		if (!last && decrypt && padded && keep == 0 && d.length > 0)
			keep = size;
		int n = d.length - keep;
		pending = Arrays.copyOfRange(d, n, d.length);
		byte[] out = new byte[n];
		for (int p = 0; p < n; p += size)
		{
			System.arraycopy(d, p, block, 0, size);
			// CBC encryption XORs the plaintext with the register before the block function;
			// decryption XORs the result after it.
			for (int i = 0; cipherMode == 1 && !decrypt && i < size; i++)
				block[i] ^= reg[i];
			mode = decrypt ? 4 : 2;
			processBlock();
			for (int i = 0; cipherMode == 1 && decrypt && i < size; i++)
				block[i] ^= reg[i];
			if (cipherMode == 1)
				System.arraycopy(decrypt ? d : block, decrypt ? p : 0, reg, 0, size);
			System.arraycopy(block, 0, out, p, size);
		}
		if (last && decrypt && padded && n > 0)
		{
			// The last byte gives the pad length to drop, e.g. 0x04 drops four bytes; any value
			// outside 1..size fails.
			int k = out[n - 1] & 0xff;
			if (k < 1 || k > size)
				throw new CryptoException("Padding is invalid and cannot be removed.");
			out = Arrays.copyOf(out, n - k);
		}
		return out;
	}
}
