package FenvoZa;

/** What a stage of a join reads its rows from: the input rows, the join's kind and whether rows are held back. */
interface StreamContext
{
    Row next(Row previous) throws Exception;

    TokenType getJoinType();

    boolean isBuffering();
}
