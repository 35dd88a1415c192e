/*
 * Decodes LZMA symbols from the range decoder into the sliding window until the window has no room
 * left, choosing a literal, a new match or a repeated match from the base class's adaptive
 * probabilities. Both match paths leave the chosen distance in repDistances[0] before decode
 * copies from it, and matchState is advanced after each symbol so the next choice uses the right
 * probabilities.
 */
package FenvoZa;

import java.io.IOException;

/**
 * Decodes LZMA symbols (literals, matches and repeated matches) from the range decoder into the window.
 */
final class LzmaDecoder extends LzmaCoderBase
{
	private final SlidingWindow2 window;
	private final RangeDecoder rc;
	private final Literals literals;
	private final Lengths matchLengths = new Lengths();
	private final Lengths repLengths = new Lengths();

	LzmaDecoder(SlidingWindow2 window, RangeDecoder rc, int lc, int lp, int pb)
	{
		super(pb);
		this.window = window;
		this.rc = rc;
		literals = new Literals(lc, lp);
		reset();
	}

	@Override
	void reset()
	{
		super.reset();
		literals.reset();
		matchLengths.reset();
		repLengths.reset();
	}

	void decode() throws IOException
	{
		window.flushPending();
		while (window.hasRemaining())
		{
			if (!rc.hasData())
			{
				throw new CorruptDataException();
			}
			int posState = window.getWritePos() & dictMask;
			int state = matchState.get();
			if (rc.decodeBit(isMatchProbs[state], posState) == 0)
			{
				literals.decode();
			}
			else
			{
				int len = rc.decodeBit(isRepProbs, state) == 0 ? decodeMatch(posState) : decodeRep(posState, state);
				window.copyMatch(repDistances[0], len);
			}
		}
		rc.normalize();
	}

	private int decodeMatch(int posState) throws IOException
	{
		matchState.match();
		int[] reps = repDistances;
		// Shifts the distance history down one place and drops the oldest entry, before the new
		// distance goes into slot 0.
		reps[3] = reps[2];
		reps[2] = reps[1];
		reps[1] = reps[0];

		int len = matchLengths.decode(posState);
		int slot = rc.bitTreeDecode(posSlotProbs[getLenToPosState(len)]);
		if (slot < 4)
		{
			reps[0] = slot;
		}
		else
		{
			// For slot 6, bits is 2 and the top of the distance is 2 shifted left by 2, which is
			// 8, and the reverse tree adds the 2 low bits; from slot 14 on, the middle bits come
			// direct and the lowest 4 come from the align tree.
			int bits = (slot >> 1) - 1;
			int dist = (2 | (slot & 1)) << bits;
			if (slot < 14)
			{
				dist |= rc.bitTreeReverseDecode(posProbs[slot - 4]);
			}
			else
			{
				dist |= rc.decodeDirectBits(bits - 4) << 4;
				dist |= rc.bitTreeReverseDecode(alignProbs);
			}
			reps[0] = dist;
		}
		return len;
	}

	private int decodeRep(int posState, int state) throws IOException
	{
		int[] reps = repDistances;
		if (rc.decodeBit(isRepG0Probs, state) == 0)
		{
			if (rc.decodeBit(isRep0LongProbs[state], posState) == 0)
			{
				matchState.shortRep();
				return 1;
			}
		}
		else
		{
			// Choosing rep1, rep2 or rep3 moves it to the front and shifts the ones before it
			// back, so {a, b, c, d} with rep2 becomes {c, a, b, d}.
			int dist;
			if (rc.decodeBit(isRepG1Probs, state) == 0)
			{
				dist = reps[1];
			}
			else
			{
				if (rc.decodeBit(isRepG2Probs, state) == 0)
				{
					dist = reps[2];
				}
				else
				{
					dist = reps[3];
					reps[3] = reps[2];
				}
				reps[2] = reps[1];
			}
			reps[1] = reps[0];
			reps[0] = dist;
		}
		matchState.longRep();
		return repLengths.decode(posState);
	}

	private final class Literals extends PosCoder
	{
		private final LiteralCoder[] coders;

		Literals(int lc, int lp)
		{
			super(lc, lp);
			coders = new LiteralCoder[1 << (lc + lp)];
			for (int i = 0; i < coders.length; i++)
			{
				coders[i] = new LiteralCoder() {};
			}
		}

		void reset()
		{
			for (LiteralCoder coder : coders)
			{
				coder.reset();
			}
		}

		void decode() throws IOException
		{
			short[] probs = coders[getProbIndex(window.getByte(0), window.getWritePos())].probs;
			int symbol = 1;
			if (matchState.isLiteral())
			{
				do
				{
					// Starts from 1 and shifts in eight bits, so the loop ends at 0x100 plus the
					// byte, and the cast keeps the low eight bits.
					symbol = symbol << 1 | rc.decodeBit(probs, symbol);
				}
				while (symbol < 0x100);
			}
			else
			{
				// matched literal: the byte at rep0 steers the probabilities until a bit differs
				int matchByte = window.getByte(repDistances[0]);
				int offset = 0x100;
				do
				{
					matchByte <<= 1;
					int matchBit = matchByte & offset;
					int bit = rc.decodeBit(probs, offset + matchBit + symbol);
					symbol = symbol << 1 | bit;
					// While the decoded bits equal those of the match byte, offset stays 0x100;
					// the first bit that differs zeroes it, and from then on symbol alone picks
					// the probability, as in a plain literal.
					offset &= (0 - bit) ^ ~matchBit;
				}
				while (symbol < 0x100);
			}
			window.putByte((byte) symbol);
			matchState.literal();
		}
	}

	private final class Lengths extends LenCoder
	{
		int decode(int posState) throws IOException
		{
			if (rc.decodeBit(choice, 0) == 0)
			{
				return rc.bitTreeDecode(low[posState]) + 2;
			}
			if (rc.decodeBit(choice, 1) == 0)
			{
				return rc.bitTreeDecode(mid[posState]) + 10;
			}
			return rc.bitTreeDecode(high) + 18;
		}
	}
}
