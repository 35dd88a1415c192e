package FenvoZa;

import java.util.Hashtable;

/**
 * Base of the security components: keeps their context, and answers config settings that no subclass
 * handles from a table of the values set.
 */
public class SecurityComponent
{
  private final Object context;
  private final Hashtable<String, String> settings = new Hashtable<>();
  
  public SecurityComponent(Object owner, Object context)
  {
    this.context = context;
  }
  
  protected Object getContext()
  {
    return context;
  }
  
  /** Gets ("Name") or sets ("Name=value") a config setting; a set returns "". */
  public String config(String setting)
    throws ComponentException
  {
    return config(new ConfigRequest(setting));
  }
  
  protected String config(ConfigRequest property)
    throws ComponentException
  {
    String key = property.getName().toLowerCase();
    if (property.isGet())
    {
      String value = settings.get(key);
      return value == null ? "" : value;
    }
    settings.put(key, property.getValue());
    return "";
  }
}
