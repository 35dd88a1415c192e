/*
 * Exposes the 2-, 3- and 4-byte hash lookups of HashTables under match-finder names; calcHashes
 * must run before each lookup.
 */
package FenvoZa;

final class HashChain extends HashTables {
    HashChain(int dictSize) {
        super(dictSize);
    }

    void calcHashes(byte[] buf, int off) {
        computeHashes(buf, off);
    }

    int firstPos() {
        return hash2Pos();
    }

    int secondPos() {
        return hash3Pos();
    }

    int headPos() {
        return hash4Pos();
    }
}
