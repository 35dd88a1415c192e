package FenvoZa;

import java.util.ArrayList;

/** A list of nodes of a parsed statement (the arguments of a call). */
public class NodeList<E> extends ItemList<E> {
}
