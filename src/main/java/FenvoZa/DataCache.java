package FenvoZa;

import java.util.HashMap;

/** Data kept by a component between calls, by name. */
public class DataCache
  extends HashMap<String, Object>
{
}
