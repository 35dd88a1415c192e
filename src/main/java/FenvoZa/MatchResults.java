/*
 * Like MatchList, a Matches of the given capacity with nothing added.
 */
package FenvoZa;

final class MatchResults extends Matches
{
    MatchResults(int capacity)
    {
        super(capacity);
    }
}
