package FenvoZa;

final class HashChainMatchFinder extends MatchFinder
{
    private final HashTables hashTable;
    private final int[] chain;
    private final MatchResults matches;
    private final int depth;

    private final int cycleSize;
    private int cyclePos = -1;

    private int position;

    HashChainMatchFinder(int dictSize, int keepSizeBefore, int keepSizeAfter, int matchLenMax, int cutValue, int depthLimit)
    {
        super(dictSize, keepSizeBefore, keepSizeAfter, matchLenMax, cutValue);

        hashTable = new HashTables(dictSize);
        cycleSize = dictSize + 1;
        chain = new int[cycleSize];

        position = cycleSize; // Add cycleSize to make under/overflows easier to catch.

        this.matches = new MatchResults(matchLenMax - 1);
        this.depth = depthLimit > 0 ? depthLimit : 4 + matchLenMax / 4;
    }

    // Advances the window and keeps position and cyclePos in step,
    // normalizing the stored positions before the counter overflows.
    private int moveWindow()
    {
        int n = movePos(4, 4);

        if (n != 0)
        {
            if (++position == Integer.MAX_VALUE)
            {
                final int normalizationOffset = Integer.MAX_VALUE - cycleSize;
                hashTable.normalize(normalizationOffset);
                subtractOffset(chain, normalizationOffset);
                position -= normalizationOffset;
            }

            if (++cyclePos == cycleSize)
            {
                cyclePos = 0;
            }
        }

        return n;
    }

    @Override
    public MatchResults findMatches()
    {
        matches.count = 0;

        int matchLenLimit = matchLenMax;
        int niceLenLimit = cutValue;

        int avail = moveWindow();

        if (avail < matchLenLimit)
        {
            if (avail == 0)
            {
                return matches;
            }

            matchLenLimit = avail;

            if (niceLenLimit > avail)
            {
                niceLenLimit = avail;
            }
        }

        hashTable.computeHashes(buf, readPos);

        int delta2 = position - hashTable.hash2Pos();
        int delta3 = position - hashTable.hash3Pos();
        int currentMatch = hashTable.hash4Pos();

        hashTable.update(position);

        chain[cyclePos] = currentMatch;

        int lenBest = 0;

        // Look for a match of at least 2 bytes.
        if (delta2 < cycleSize && buf[readPos - delta2] == buf[readPos])
        {
            lenBest = 2;
            matches.lengths[0] = 2;
            matches.distances[0] = delta2 - 1;
            matches.count = 1;
        }

        // Look for a match of at least 3 bytes.
        if (delta2 != delta3 && delta3 < cycleSize && buf[readPos - delta3] == buf[readPos])
        {
            lenBest = 3;
            matches.distances[matches.count++] = delta3 - 1;
            delta2 = delta3;
        }

        // If a match was found, see how long it is.
        if (matches.count > 0)
        {
            while (lenBest < matchLenLimit && buf[readPos + lenBest - delta2] == buf[readPos + lenBest])
            {
                ++lenBest;
            }

            matches.lengths[matches.count - 1] = lenBest;

            // Return if it is long enough (niceLen or reached the end of
            // the dictionary).
            if (lenBest >= niceLenLimit)
            {
                return matches;
            }
        }

        // Long enough match was not found so easily. Look for better matches
        // from the hash chain.
        if (lenBest < 3)
        {
            lenBest = 3;
        }

        int depth = this.depth;

        while (true)
        {
            int delta = position - currentMatch;

            // Return if the search depth limit has been reached or
            // if the distance of the potential match exceeds the
            // dictionary size.
            if (depth-- == 0 || delta >= cycleSize)
            {
                return matches;
            }

            currentMatch = chain[cyclePos - delta + (delta > cyclePos ? cycleSize : 0)];

            // Test the first byte and the first new byte that would give us
            // a match that is at least one byte longer than lenBest. This
            // too short matches get quickly skipped.
            if (buf[readPos + lenBest - delta] == buf[readPos + lenBest] && buf[readPos - delta] == buf[readPos])
            {
                // Look for the length of the match.
                int len = 0;

                while (++len < matchLenLimit && buf[readPos + len - delta] == buf[readPos + len])
                {
                }

                // Use the match if and only if it is better than the longest
                // match found so far.
                if (len > lenBest)
                {
                    lenBest = len;
                    matches.lengths[matches.count] = len;
                    matches.distances[matches.count] = delta - 1;
                    matches.count++;

                    // Return if it is long enough (niceLen or reached the
                    // end of the dictionary).
                    if (len >= niceLenLimit)
                    {
                        return matches;
                    }
                }
            }
        }
    }

    @Override
    public void skip(int nn)
    {
        assert nn >= 0;

        while (nn-- > 0)
        {
            if (moveWindow() != 0)
            {
                hashTable.computeHashes(buf, readPos);

                chain[cyclePos] = hashTable.hash4Pos();
                hashTable.update(position);
            }
        }
    }

}
