/*
 * A Matches of the given capacity; it adds no members of its own.
 */
package FenvoZa;

final class MatchList extends Matches {
    MatchList(int capacity) {
        super(capacity);
    }
}
