package FenvoZa;

import java.util.Hashtable;

/**
 * The RSA padding settings: UseCryptoAPI, UseInternalSecurityAPI, UsePSS, UseOAEP, RequirePSS, RequireOAEP (True or
 * False), OAEPRSAHashAlgorithm, OAEPMGF1HashAlgorithm (default SHA1) and OAEPParams.
 */
class PaddingHandler
{
  private final Hashtable<String, String> settings = new Hashtable<>();
  
  PaddingHandler(Object owner, Object context)
  {
    for (String name : new String[] { "usecryptoapi", "useinternalsecurityapi", "usepss", "useoaep", "requirepss",
        "requireoaep" }) {
      settings.put(name, "False");
    }
    settings.put("oaeprsahashalgorithm", "SHA1");
    settings.put("oaepmgf1hashalgorithm", "SHA1");
    settings.put("oaepparams", "");
  }
  
  private void set(String name, boolean value)
  {
    settings.put(name, value ? "True" : "False");
  }
  
  private boolean is(String name)
  {
    return "True".equals(settings.get(name));
  }
  
  void setCryptoEnabled(boolean enabled)
  {
    set("usecryptoapi", enabled);
  }
  
  /** The hash of OAEP (and of PSS). */
  void setCryptoAlgorithm(String algorithm)
  {
    settings.put("oaeprsahashalgorithm", algorithm);
  }
  
  /** "PSS" or "OAEP"; anything else turns both off. */
  void setPaddingAlgorithm(String algorithm)
  {
    set("usepss", "PSS".equalsIgnoreCase(algorithm));
    set("useoaep", "OAEP".equalsIgnoreCase(algorithm));
  }
  
  /** Requires the padding that is in use. */
  void setRequirePadding(boolean required)
  {
    set("requirepss", required && is("usepss"));
    set("requireoaep", required && is("useoaep"));
  }
  
  String handleProperty(ConfigRequest property)
    throws ComponentException
  {
    String name = property.getName().toLowerCase();
    if (!settings.containsKey(name)) {
      throw new ComponentException("Unknown padding setting: " + property.getName());
    }
    if (property.isGet()) {
      return settings.get(name);
    }
    if (name.startsWith("use") || name.startsWith("require")) {
      set(name, property.getBooleanValue());
    } else {
      settings.put(name, property.getValue());
    }
    return "";
  }
}
