package FenvoZa;

import java.util.Vector;

/** A list of stores (certificates or CRLs) given to a component. */
public class StoreList
  extends Vector<Object>
{
}
