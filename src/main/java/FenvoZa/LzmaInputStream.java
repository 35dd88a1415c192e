/*
 * Decompresses a chunked LZMA stream read from an underlying stream. For each chunk, read takes a
 * one-byte control header, then either copies raw bytes into the sliding window or lets the LZMA
 * decoder fill the window up to a limit, and copies the window's output to the caller. The window,
 * range decoder and decoder are shared across chunks, so each header must reset them in the way
 * its control byte demands. The first chunk must reset the dictionary unless a preset was given.
 * An IOException is kept and rethrown by every later read or available call.
 */
package FenvoZa;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LzmaInputStream extends InputStream
{
	private DataInputStream input;

	private final SlidingWindow2 window;
	private final RangeDecoder rangeDecoder = new RangeDecoder(65536);
	private LzmaDecoder lzmaDecoder;

	private int chunkRemaining = 0;
	private boolean compressedChunk;
	private boolean needDictReset = true;
	private boolean needProps = true;
	private boolean endReached = false;

	private IOException pendingException = null;
	
	private static int normalizeDictSize(int dictSize)
	{
		// Accepts 4096 up to 2147483632, then rounds up to a multiple of 16; for example 5000
		// becomes 5015 & ~0xF = 5008.
		if (dictSize < 4096 || dictSize > 2147483632)
			throw new IllegalArgumentException(
					"Unsupported dictionary size " + dictSize);

		// round the dictionary size up to a multiple of 16
		return (dictSize + 15) & ~0xF;
	}
	
	public LzmaInputStream(InputStream stream, int dictSize)
	{
		this(stream, dictSize, null);
	}
	
	public LzmaInputStream(InputStream stream, int dictSize, byte[] preset)
	{
		if (stream == null)
		{
			throw new NullPointerException();
		}
		this.input = new DataInputStream(stream);
		this.window = new SlidingWindow2(normalizeDictSize(dictSize), preset);
		// A non-empty preset already fills the dictionary, so the first chunk need not reset it.
		if (preset != null && preset.length > 0)
		{
			needDictReset = false;
		}
	}

	@Override
	public int read() throws IOException
	{
		byte[] buf = new byte[1];
		// Masks the byte to 0..255 so a stored 0xFF cannot be confused with the -1 end marker.
		return read(buf, 0, 1) == -1 ? -1 : (buf[0] & 0xFF);
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		if (offset < 0 || length < 0 || offset + length < 0 || offset + length > buffer.length)
		{
			throw new IndexOutOfBoundsException();
		}
		else if (length == 0)
		{
			return 0;
		}

		if (input == null)
		{
			throw new StreamIOException("Stream closed");
		}

		if (pendingException != null)
		{
			throw pendingException;
		}

		if (endReached)
		{
			return -1;
		}

		try
		{
			int size = 0;
			while (length > 0)
			{
				if (chunkRemaining == 0)
				{
					readChunkHeader();
					if (endReached)
					{
						return size == 0 ? -1 : size;
					}
				}
	
				int copySize = Math.min(chunkRemaining, length);
				if (!compressedChunk)
				{
					window.readFrom(input, copySize);
				}
				else
				{
					window.setLimit(copySize);
					lzmaDecoder.decode();
				}
	
				// copyOut reports how many bytes were actually produced, which may be fewer than
				// requested, so all counters advance by its result rather than by the requested
				// size.
				copySize = window.copyOut(buffer, offset);
				offset += copySize;
				length -= copySize;
				size += copySize;
				chunkRemaining -= copySize;
	
				if (chunkRemaining == 0)
				{
					// The LZMA stream must end exactly when the chunk ends, otherwise the stream is corrupt.
					if (rangeDecoder.isFinished() && !window.hasPending())
					{
					}
					else
					{
						throw new CorruptDataException();
					}
				}
			}
			return size;
		}
		catch (IOException e)
		{
			// Storing the exception keeps the stream failed: later calls rethrow it instead of
			// decoding from a broken state.
			pendingException = e;
			throw e;
		}
	}

	private void readChunkHeader() throws IOException
	{
		int control = input.readUnsignedByte();

		if (control == 0x00)
		{
			endReached = true;
			return;
		}
		else if (control >= 0xE0 || control == 0x01)
		{
			// Controls 0x01 and 0xE0 and above reset the dictionary and force a property byte
			// before the next compressed chunk can be decoded.
			needProps = true;
			needDictReset = false;
			window.reset();
		}
		else if (needDictReset)
		{
			throw new CorruptDataException();
		}

		if (control >= 0x80)
		{
			compressedChunk = true;
			// The uncompressed size has 21 bits: the low five control bits sit above a 16-bit
			// field, plus one; control 0x85 with field 3 gives (5 << 16) + 4 = 327684.
			chunkRemaining = (control & 0x1F) << 16;
			chunkRemaining += input.readUnsignedShort() + 1;

			int compressedSize = input.readUnsignedShort() + 1;

			// 0xC0 and above carry a new property byte; 0xA0 to 0xBF only reset decoder state, and
			// 0x80 to 0x9F continue it.
			if (control >= 0xC0)
			{
				needProps = false;
				readProperties();
			}
			else if (needProps)
			{
				throw new CorruptDataException();
			}
			else if (control >= 0xA0)
			{
				lzmaDecoder.reset();
			}

			rangeDecoder.init(input, compressedSize);
		}
		else if (control > 0x02)
		{
			throw new CorruptDataException();
		}
		else
		{
			// Controls 0x01 and 0x02 mark raw chunks of 1 to 65536 bytes.
			compressedChunk = false;
			chunkRemaining = input.readUnsignedShort() + 1;
		}
	}

	private void readProperties() throws IOException
	{
		int value = input.readUnsignedByte();

		// The largest legal byte is 224; for example 93 decodes to pb 2, then 3 remains, giving lp
		// 0 and lc 3.
		if (value > (4 * 5 + 4) * 9 + 8)
		{
			throw new CorruptDataException();
		}

		int pb = value / (9 * 5);
		value -= pb * 9 * 5;
		int lp = value / 9;
		int lc = value - lp * 9;

		if (lc + lp > 4)
		{
			throw new CorruptDataException();
		}

		// format: (pb * 5 + lp) * 9 + lc
		lzmaDecoder = new LzmaDecoder(window, rangeDecoder, lc, lp, pb);
	}
	
	@Override
	public int available() throws IOException
	{
		if (input == null)
		{
			throw new StreamIOException("Stream closed");
		}

		if (pendingException != null)
		{
			throw pendingException;
		}

		// Reports only what remains of the current chunk, not of the whole stream.
		return chunkRemaining;
	}

	@Override
	public void close() throws IOException
	{
		if (input != null)
		{
			try
			{
				input.close();
			}
			finally
			{
				// Nulling in finally marks the stream closed even if closing the source throws.
				input = null;
			}
		}
	}
}
