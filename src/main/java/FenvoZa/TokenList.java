package FenvoZa;

import java.util.ArrayList;

/** The interval tokens a bulk query hands out to be read side by side (state "tokenlist"). */
public class TokenList extends ArrayList<String>
{
}
