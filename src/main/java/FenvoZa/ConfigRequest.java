/*
 * Parses a setting into a trimmed name, an optional value after the first '=' and an optional
 * index. Callers match the name case-insensitively with is() and read the value as text, int or
 * boolean.
 */
package FenvoZa;

/**
 * One config setting: "Name", "Name[i]" (a get) or "Name=value", "Name[i]=value" (a set).
 */
public class ConfigRequest
{
  private final String name;
  private final String value;
  private final int index;
  
  public ConfigRequest(String setting)
  {
    int eq = setting.indexOf('=');
    String n = (eq < 0 ? setting : setting.substring(0, eq)).trim();
    value = eq < 0 ? null : setting.substring(eq + 1);
    int b = n.indexOf('[');
    // The index is read only when '[' comes after the first character and the name part ends with
    // ']', so "Cols[ 2 ]" gives 2 and anything else gives -1. A non-numeric index makes the
    // constructor throw NumberFormatException.
    index = b > 0 && n.endsWith("]") ? Integer.parseInt(n.substring(b + 1, n.length() - 1).trim()) : -1;
    // When the name part starts with '[', the brackets stay in the name.
    name = b > 0 ? n.substring(0, b) : n;
  }
  
  public boolean isGet()
  {
    return value == null;
  }
  
  public boolean is(String settingName)
  {
    return name.equalsIgnoreCase(settingName);
  }
  
  public String getName()
  {
    return name;
  }
  
  public String getValue()
  {
    return value;
  }
  
  public int getIntValue()
    throws ComponentException
  {
    try
    {
      return Integer.parseInt(value.trim());
    }
    catch (NumberFormatException e)
    {
      // Turns the parse failure into a ComponentException naming the setting; this needs a set,
      // since the value is null for a get.
      throw new ComponentException("Invalid integer value for " + name + ": " + value);
    }
  }
  
  public boolean getBooleanValue()
  {
    return "true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim());
  }
  
  public int getIndex()
  {
    return index;
  }
}
