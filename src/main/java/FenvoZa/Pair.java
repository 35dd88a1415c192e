package FenvoZa;

/**
 * A pair of objects: a Cons of key and value.
 */
public class Pair extends Cons
{
   public Pair(Object key, Object value) {
      super(key, value);
   }
}
