/*
 * Finds LZ matches for the byte at readPos in the inherited buffer. Two hash heads give quick
 * short-match candidates, and a binary tree of earlier positions, stored in a cyclic array, gives
 * longer ones. findMatches fills a reused MatchList with matches in rising length order and
 * inserts the current position into the tree. skip inserts positions without collecting anything.
 * Both call moveWindow first, which advances the absolute counter count and the cyclic slot
 * position. Before count would overflow, moveWindow shifts the stored positions back.
 */
package FenvoZa;

final class LzMatchFinder extends MatchFinder
{
    private final HashChain hashChain;
    /**
     * Two entries per cyclic window slot: index 2*slot and 2*slot+1 hold the two child links, each
     * an absolute count value.
     */
    private final int[] tree;
    private final MatchList matches;
    private final int depth;
    private int position;
    private final int windowSize;
    /**
     * Starts at windowSize and is reset to windowSize by normalization. A stored link of 0
     * therefore always gives delta >= windowSize, which ends a tree walk.
     */
    private int count;
    
    LzMatchFinder(final int dictionarySize, final int sizeBefore, final int sizeAfter, final int niceLength, final int maxLength, final int depthLimit) {
        super(dictionarySize, sizeBefore, sizeAfter, niceLength, maxLength);
        this.position = -1;
        this.windowSize = dictionarySize + 1;
        this.count = this.windowSize;
        this.hashChain = new HashChain(dictionarySize);
        this.tree = new int[this.windowSize * 2];
        this.matches = new MatchList(niceLength - 1);
        // For example, niceLength 64 with no depth limit gives 16 + 32 = 48 tree steps.
        this.depth = ((depthLimit > 0) ? depthLimit : (16 + niceLength / 2));
    }
    
    private int moveWindow() {
        // The inherited movePos result is returned as is. Only a nonzero result advances count and
        // the cyclic position.
        final int onMoveWindow = this.movePos(this.cutValue, 4);
        if (onMoveWindow != 0) {
            if (++this.count == Integer.MAX_VALUE) {
                // Subtracting MAX_VALUE - windowSize from hashes, tree links and count brings
                // count back to windowSize while keeping every distance the same.
                final int offset = Integer.MAX_VALUE - this.windowSize;
                this.hashChain.normalize(offset);
                subtractOffset(this.tree, offset);
                this.count -= offset;
            }
            if (++this.position == this.windowSize) {
                this.position = 0;
            }
        }
        return onMoveWindow;
    }
    
    @Override
    public MatchList findMatches() {
        // The list is reused, so it is cleared on every call.
        this.matches.count = 0;
        int matchLenMax = this.matchLenMax;
        int cutValue = this.cutValue;
        final int moveWindow = this.moveWindow();
        // The moveWindow result serves as the upper bound on match length. When it is below the
        // limit, both the length limit and the cut value shrink to it, and zero means no match is
        // possible.
        if (moveWindow < matchLenMax) {
            if (moveWindow == 0) {
                return this.matches;
            }
            matchLenMax = moveWindow;
            if (cutValue > moveWindow) {
                cutValue = moveWindow;
            }
        }
        this.hashChain.calcHashes(this.buf, this.readPos);
        // Distances back to the latest positions with the same first and second hash. Distances
        // are stored minus one, so a match one byte back is stored as 0.
        final int current = this.count - this.hashChain.firstPos();
        final int current2 = this.count - this.hashChain.secondPos();
        int candidate = this.hashChain.headPos();
        this.hashChain.update(this.count);
        int length = 0;
        if (current < this.windowSize && this.buf[this.readPos - current] == this.buf[this.readPos]) {
            length = 2;
            this.matches.lengths[0] = 2;
            this.matches.distances[0] = current - 1;
            this.matches.count = 1;
        }
        int distance;
        if (current != current2 && current2 < this.windowSize && this.buf[this.readPos - current2] == this.buf[this.readPos]) {
            length = 3;
            distance = current2;
            this.matches.distances[this.matches.count++] = distance - 1;
        }
        else {
            distance = current;
        }
        if (this.matches.count > 0) {
            while (length < matchLenMax && this.buf[this.readPos + length - distance] == this.buf[this.readPos + length]) {
                ++length;
            }
            this.matches.lengths[this.matches.count - 1] = length;
            // Long enough already: the current position is threaded into the tree without
            // collecting more matches.
            if (length >= cutValue) {
                this.skipPositions(cutValue, candidate);
                return this.matches;
            }
        }
        // Tree matches are recorded only when longer than length, so they must reach at least 4.
        if (length < 3) {
            length = 3;
        }
        int depth = this.depth;
        // ptr0 and ptr1 are the open link slots where the smaller and larger subtrees being split
        // off get attached.
        int ptr1 = (this.position << 1) + 1;
        int ptr0 = this.position << 1;
        int len1 = 0;
        int len0 = 0;
        while (true) {
            final int delta = this.count - candidate;
            if (depth-- == 0 || delta >= this.windowSize) {
                break;
            }
            // Addition binds tighter than the shift, so the whole slot index is doubled. For
            // example, position 2, delta 5 and windowSize 10 give slot 7, which is pair 14.
            final int pair = this.position - delta + ((delta > this.position) ? this.windowSize : 0) << 1;
            // Bytes up to the shorter of the two bounding prefix lengths are already known to be
            // equal, so the comparison starts there.
            int len = Math.min(len1, len0);
            if (this.buf[this.readPos + len - delta] == this.buf[this.readPos + len]) {
                while (++len < matchLenMax && this.buf[this.readPos + len - delta] == this.buf[this.readPos + len]) {}
                if (len > length) {
                    length = len;
                    this.matches.lengths[this.matches.count] = len;
                    this.matches.distances[this.matches.count] = delta - 1;
                    this.matches.count++;
                    // At the cut length the current node takes over the candidate's two children,
                    // so the candidate drops out of the tree.
                    if (len >= cutValue) {
                        this.tree[ptr0] = this.tree[pair];
                        this.tree[ptr1] = this.tree[pair + 1];
                        return this.matches;
                    }
                }
            }
            // An unsigned comparison of the first differing byte decides the side. A smaller
            // candidate hangs on ptr0, and the walk continues into its larger child.
            if ((this.buf[this.readPos + len - delta] & 0xFF) < (this.buf[this.readPos + len] & 0xFF)) {
                this.tree[ptr0] = candidate;
                ptr0 = pair + 1;
                candidate = this.tree[ptr0];
                len0 = len;
            }
            else {
                this.tree[ptr1] = candidate;
                ptr1 = pair;
                candidate = this.tree[ptr1];
                len1 = len;
            }
        }
        // The walk ended by depth or distance, so open links are closed with 0, which later reads
        // as out of window.
        this.tree[ptr1] = 0;
        this.tree[ptr0] = 0;
        return this.matches;
    }
    
    /**
     * The same tree walk as findMatches without recording anything. Here limit plays the role of
     * the cut value.
     */
    private void skipPositions(final int limit, int candidate) {
        int depth = this.depth;
        int ptr1 = (this.position << 1) + 1;
        int ptr0 = this.position << 1;
        int len1 = 0;
        int len0 = 0;
        while (true) {
            final int delta = this.count - candidate;
            if (depth-- == 0 || delta >= this.windowSize) {
                break;
            }
            final int pair = this.position - delta + ((delta > this.position) ? this.windowSize : 0) << 1;
            int len = Math.min(len1, len0);
            if (this.buf[this.readPos + len - delta] == this.buf[this.readPos + len]) {
                do {
                    if (++len == limit) {
                        this.tree[ptr0] = this.tree[pair];
                        this.tree[ptr1] = this.tree[pair + 1];
                        return;
                    }
                } while (this.buf[this.readPos + len - delta] == this.buf[this.readPos + len]);
            }
            if ((this.buf[this.readPos + len - delta] & 0xFF) < (this.buf[this.readPos + len] & 0xFF)) {
                this.tree[ptr0] = candidate;
                candidate = this.tree[ptr0 = pair + 1];
                len0 = len;
            }
            else {
                this.tree[ptr1] = candidate;
                candidate = this.tree[ptr1 = pair];
                len1 = len;
            }
        }
        this.tree[ptr1] = 0;
        this.tree[ptr0] = 0;
    }
    
    @Override
    public void skip(int remaining) {
        // A zero moveWindow result still uses up one of the remaining iterations, because the
        // decrement happens in the loop test.
        while (remaining-- > 0) {
            int matchLenMax = this.cutValue;
            final int moveWindow = this.moveWindow();
            if (moveWindow < matchLenMax) {
                if (moveWindow == 0) {
                    continue;
                }
                matchLenMax = moveWindow;
            }
            this.hashChain.calcHashes(this.buf, this.readPos);
            final int candidate = this.hashChain.headPos();
            this.hashChain.update(this.count);
            this.skipPositions(matchLenMax, candidate);
        }
    }
}
