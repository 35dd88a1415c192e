package FenvoZa;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base class for match finders.
 * 
 */
public abstract class MatchFinder {
	final byte[] buf;

	private final int keepSizeBefore;
	private final int keepSizeAfter;

	final int matchLenMax;
	int readPos = -1;
	private int readLimit = -1;
	private boolean finishing = false;
	private int writePos = 0;
	private int pendingSkip = 0;
	final int cutValue;

	/**
	 * Subtract a value from every element, clamping at zero
	 * 
	 * @param arr
	 * @param subValue
	 */
	static void subtractOffset(int[] arr, int subValue) {
		for (int i = 0; i < arr.length; ++i) {
			// Values at or below subValue clamp to 0. For example, [3, 10] minus 5 gives [0, 5].
			if (arr[i] <= subValue)
				arr[i] = 0;
			else
				arr[i] -= subValue;
		}
	}

	/**
	 * calculate the size of dictionary
	 * 
	 * @param dictSize
	 * @param extraSizeBefore
	 * @param extraSizeAfter
	 * @param matchLenMax
	 * @return the size required by dictionary
	 */
	private static int getMemSize(int dictSize, int extraSizeBefore, int extraSizeAfter, int matchLenMax) {
		// For an 8 MiB dictionary the extra term is 4 MiB + 256 KiB = 4456448 bytes. The 512 MiB
		// cap applies only once dictSize/2 + 256 KiB exceeds it.
		return dictSize + extraSizeBefore + extraSizeAfter + matchLenMax
				+ Math.min(dictSize / 2 + (256 << 10), 512 << 20);
	}

	/**
	 * Create match finder
	 * 
	 * @param dictionarySize
	 * @param extraSizeBefore
	 * @param extraSizeAfter
	 * @param nice_len
	 * @param matchLenMax
	 * @param matchFinder
	 * @param buffersize
	 * @return the match finder for the given type
	 */
	public static MatchFinder create(int dictionarySize, int extraSizeBefore, int extraSizeAfter, int nice_len,
			int matchLenMax, int matchFinder, int buffersize) {

		// Only types 4 and 20 are supported. Any other value throws.
		switch (matchFinder) {
		case 4:
			return new HashChainMatchFinder(dictionarySize, extraSizeBefore, extraSizeAfter, nice_len, matchLenMax,
					buffersize);

		case 20:
			return new LzMatchFinder(dictionarySize, extraSizeBefore, extraSizeAfter, nice_len, matchLenMax,
					buffersize);
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Constructor
	 * 
	 * @param dictionarySize
	 * @param extraSizeBefore
	 * @param extraSizeAfter
	 * @param niceLen
	 * @param matchLenMax
	 */
	MatchFinder(int dictionarySize, int extraSizeBefore, int extraSizeAfter, int niceLen, int matchLenMax) {
		buf = new byte[getMemSize(dictionarySize, extraSizeBefore, extraSizeAfter, matchLenMax)];
		keepSizeBefore = extraSizeBefore + dictionarySize;
		keepSizeAfter = extraSizeAfter + matchLenMax;
		this.matchLenMax = matchLenMax;
		cutValue = niceLen;
	}

	/**
	 * appending data table, but do not do match calculation
	 * 
	 * @param size
	 * @param dictionary
	 */
	public void primeDictionary(int size, byte[] dictionary) {
		// Must be called before any data is written or read.
		assert !hasMatchAtPos();

		assert writePos == 0;
		if (dictionary != null) {
			int copySize = Math.min(dictionary.length, size);
			// Only the last copySize bytes of the dictionary are kept. With 10 bytes and size 4,
			// bytes 6 to 9 are copied.
			System.arraycopy(dictionary, dictionary.length - copySize, buf, 0, copySize);
			writePos += copySize;
			skip(copySize);
		}
	}

	/**
	 * Move window
	 */
	private void moveWindow() {
		// This keeps keepSizeBefore bytes before the next read position and rounds the shift down
		// to a multiple of 16. With readPos 1000 and keepSizeBefore 100, 901 becomes 896.
		final int moveOffset = (readPos + 1 - keepSizeBefore) & ~15;
		final int moveSize = writePos - moveOffset;
		System.arraycopy(buf, moveOffset, buf, 0, moveSize);
		readPos -= moveOffset;
		readLimit -= moveOffset;
		writePos -= moveOffset;
	}

	/**
	 * Copy data to buffer and if the data size is more than the limit, rise the
	 * readLimit size
	 * 
	 * @param src
	 * @param off
	 * @param len
	 * @return size of copied data
	 */
	public int fillWindow(byte[] src, int off, int len) {
		assert !finishing;
		// The window moves only when readPos comes within keepSizeAfter of the buffer end.
		if (readPos >= buf.length - keepSizeAfter)
			moveWindow();

		// if length is more than buf size, shorten length
		if (len > buf.length - writePos)
			len = buf.length - writePos;

		// copy to buffer
		System.arraycopy(src, off, buf, writePos, len);
		writePos += len;

		// readLimit stays keepSizeAfter behind writePos, which leaves lookahead for each match. It
		// remains -1 until that much data exists.
		if (writePos >= keepSizeAfter)
			readLimit = writePos - keepSizeAfter;
		if (pendingSkip > 0 && readPos < readLimit) {
			// movePos already advanced readPos for each postponed byte, so it is stepped back
			// before skip replays them.
			readPos -= pendingSkip;
			final int skipSize = pendingSkip;
			pendingSkip = 0;
			skip(skipSize);
			assert pendingSkip < skipSize;
		}
		return len;
	}

	/**
	 * if readPos is not -1, we have a match At Pos
	 */
	public boolean hasMatchAtPos() {
		return readPos != -1;
	}

	/**
	 * Move the readLimit to end of buffer and run the postponed skips that it now reaches
	 */
	public void setLimitBehind() {
		// This allows reading up to the last written byte, with no lookahead reserved.
		readLimit = writePos - 1;
		if (pendingSkip > 0 && readPos < readLimit) {
			readPos -= pendingSkip;
			final int skipSize = pendingSkip;
			pendingSkip = 0;
			skip(skipSize);
		}
	}

	public void setFinishing() {
		finishing = true;
		setLimitBehind();
	}

	/**
	 * Test if there is enough size
	 * 
	 * @param len
	 */
	public boolean hasEnoughAhead(int len) {
		return readPos - len < readLimit;
	}

	public abstract Matches findMatches();

	public void writeBytes(OutputStream stream, int byteOffset, int len) throws IOException {
		// byteOffset counts back from the next read position, readPos + 1.
		stream.write(buf, readPos + 1 - byteOffset, len);
	}

	public int available() {
		assert hasMatchAtPos();
		return writePos - readPos;
	}

	public int position() {
		return readPos;
	}

	public int getByte(int backwardMove) {
		return buf[readPos - backwardMove] & 255;
	}

	public int getByteAt(int byteOffset, int backwardMove) {
		return buf[readPos + byteOffset - backwardMove] & 255;
	}

	public int getMatchLen(int backwardMove, int matchLenMax) {
		// Distances are stored minus one: backwardMove 0 compares against the byte just before
		// readPos.
		final int movedPos = readPos - backwardMove - 1;
		int len = 0;
		while (len < matchLenMax && buf[readPos + len] == buf[movedPos + len]) {
			++len;
		}
		return len;
	}

	public int getMatchLenAt(int byteOffset, int backwardMove, int matchLenMax) {
		final int movedLeadPos = readPos + byteOffset;
		final int movedHihgPos = movedLeadPos - backwardMove - 1;
		int len = 0;
		while (len < matchLenMax && buf[movedLeadPos + len] == buf[movedHihgPos + len])
			++len;
		return len;
	}

	/**
	 * Checks that every recorded match still has its recorded length.
	 */
	public boolean matchesState(Matches state) {
		// The limit is capped by available() so comparisons never pass writePos.
		final int lenLimit = Math.min(available(), matchLenMax);
		for (int i = 0; i < state.count; ++i) {
			if (getMatchLen(state.dist[i], lenLimit) != state.len[i])
				return false;
		}
		return true;
	}

	/**
	 * Advances the read position and returns the number of available bytes,
	 * or 0 if the skip has to be postponed.
	 */
	int movePos(int requiredForFlushing, int requiredForFinishing) {
		// requiredForFlushing >= required_for_finishing
		assert requiredForFlushing >= requiredForFinishing;
		++readPos;
		int avail = writePos - readPos;
		// A position is postponed unless enough data follows it. When finishing, the smaller
		// requiredForFinishing is enough.
		if (avail < requiredForFlushing && (avail < requiredForFinishing || !finishing)) {
			++pendingSkip;
			avail = 0;
		}
		return avail;
	}

	/**
	 * Skips the given number of bytes.
	 */
	public abstract void skip(int len);
}
