package FenvoZa;

/**
 * An implementation of Pair which also supports
 * the KeyValue interface.
 */
public class ObjectPair extends Pair implements KeyValue
{
   public ObjectPair(Object key, Object value) {
      super(key, value);
   }
}
