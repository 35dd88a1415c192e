/*
 * Holds tables of short counters and coder state for matches, repeats, position slots, positions
 * and alignment. The constructor sets a dictionary mask. reset clears the four repeat distances
 * and the match state and refills every top-level table. The nested literal and length coders keep
 * their own tables and reset them separately. getLenToPosState maps a length to one of the four
 * rows of posSlotProbs.
 */
package FenvoZa;

abstract class LzmaCoderBase {
    final int dictMask;
    final int[] repDistances = new int[4];
    final CoderState matchState = new CoderState();

    final short[][] isMatchProbs = new short[12][16];
    final short[] isRepProbs = new short[12];
    final short[] isRepG0Probs = new short[12];
    final short[] isRepG1Probs = new short[12];
    final short[] isRepG2Probs = new short[12];
    final short[][] isRep0LongProbs = new short[12][16];
    final short[][] posSlotProbs = new short[4][64];
    /**
     * Ten tables whose sizes double every second entry, from 2 up to 32.
     */
    final short[][] posProbs = new short[][]{
            new short[2],
            new short[2],
            new short[4],
            new short[4],
            new short[8],
            new short[8],
            new short[16],
            new short[16],
            new short[32],
            new short[32],
    };
    final short[] alignProbs = new short[16];

    /**
     * Lengths 2 to 5 map to rows 0 to 3, and every longer length shares row 3, which fits the four
     * rows of posSlotProbs; a length below 2 would give a negative row.
     */
    static final int getLenToPosState(int len) {
        return len < 6 ? len - 2 : 3;
    }

    abstract class PosCoder {
        abstract class LiteralCoder {
            final short[] probs = new short[0x300];

            void reset() {
                ShortArrays.fillDefaults(probs);
            }
        }

        private final int numPosBits;
        private final int posMask;

        PosCoder(int numPrevBits, int numPosBits) {
            this.numPosBits = numPrevBits;
            // For example, numPosBits 2 gives mask 3, which keeps the low two bits of pos.
            posMask = (1 << numPosBits) - 1;
        }

        final int getProbIndex(int prevByte, int pos) {
            return ((prevByte >> 8 - numPosBits) + ((pos & posMask) << numPosBits));
        }

    }

    void reset() {
        repDistances[0] = repDistances[1] = repDistances[2] = repDistances[3] = 0;
        matchState.reset();

        for (int i = 0; i < isMatchProbs.length; ++i) {
            ShortArrays.fillDefaults(isMatchProbs[i]);
        }
        ShortArrays.fillDefaults(isRepProbs);
        ShortArrays.fillDefaults(isRepG0Probs);
        ShortArrays.fillDefaults(isRepG1Probs);
        ShortArrays.fillDefaults(isRepG2Probs);

        for (int i = 0; i < isRep0LongProbs.length; ++i) {
            ShortArrays.fillDefaults(isRep0LongProbs[i]);
        }

        for (int i = 0; i < posSlotProbs.length; ++i) {
            ShortArrays.fillDefaults(posSlotProbs[i]);
        }

        for (int i = 0; i < posProbs.length; ++i) {
            ShortArrays.fillDefaults(posProbs[i]);
        }

        ShortArrays.fillDefaults(alignProbs);
    }

    LzmaCoderBase(int dictSizeLog) {
        // For example, dictSizeLog 16 gives 0xFFFF, so value & dictMask keeps the low 16 bits.
        dictMask = (1 << dictSizeLog) - 1;
    }

    abstract class LenCoder {
        final short[] choice = new short[2];
        final short[][] low = new short[16][8];
        final short[][] mid = new short[16][8];
        final short[] high = new short[256];

        /**
         * The outer reset does not reach nested coders, so each length coder has to be reset on
         * its own.
         */
        void reset() {
            ShortArrays.fillDefaults(choice);

            for (int i = 0; i < low.length; ++i) {
                ShortArrays.fillDefaults(low[i]);
            }

            for (int i = 0; i < low.length; ++i) {
                ShortArrays.fillDefaults(mid[i]);
            }

            ShortArrays.fillDefaults(high);
        }
    }
}
