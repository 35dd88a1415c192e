package FenvoZa;

/** The state a paged bulk query keeps from page to page (interval tokens, open iterators). */
public class StateStore extends SharedState
{
}
