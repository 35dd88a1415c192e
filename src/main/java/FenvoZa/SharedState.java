package FenvoZa;

import java.util.Hashtable;

/** Values a connection keeps between operations (such as IsCRMEnabled once detected). */
public class SharedState extends Hashtable<String, Object> {
}
