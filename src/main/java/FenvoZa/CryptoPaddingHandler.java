/*
 * Wraps a PaddingHandler built with the same owner and context, forwarding crypto and padding
 * settings to it and sending padding-related configuration properties to it instead of to the base
 * SecurityComponent.
 */
package FenvoZa;

public class CryptoPaddingHandler
  extends SecurityComponent
{
  PaddingHandler paddingHandler;
  
  public CryptoPaddingHandler(Object owner, Object context)
  {
    super(owner, context);
    
    paddingHandler = new PaddingHandler(owner, context);
  }
  
  public void setCryptoEnabled(boolean enabled)
  {
    paddingHandler.setCryptoEnabled(enabled);
  }
  
  public void setCryptoAlgorithm(String algorithm)
  {
    paddingHandler.setCryptoAlgorithm(algorithm);
  }
  
  public void setPaddingAlgorithm(String algorithm)
  {
    paddingHandler.setPaddingAlgorithm(algorithm);
  }
  
  public void setRequirePadding(boolean required)
  {
    paddingHandler.setRequirePadding(required);
  }
  
  @Override
  protected String config(ConfigRequest property)
    throws ComponentException
  {
    // Setting UseCryptoAPI or UseInternalSecurityAPI goes to both handlers so both hold the same
    // value; the base class's result is the one returned.
    if ((!property.isGet()) && ((property.is("UseCryptoAPI")) || (property.is("UseInternalSecurityAPI"))))
    {
      paddingHandler.handleProperty(property);
      return super.config(property);
    }
    // Reads of those two properties, and both reads and writes of the PSS and OAEP properties, are
    // answered by the padding handler alone.
    if ((property.is("UseCryptoAPI")) || (property.is("UseInternalSecurityAPI")) || (property.is("UsePSS")) || (property.is("UseOAEP")) || (property.is("RequirePSS")) || (property.is("RequireOAEP")) || (property.is("OAEPRSAHashAlgorithm")) || (property.is("OAEPMGF1HashAlgorithm")) || (property.is("OAEPParams"))) {
      return paddingHandler.handleProperty(property);
    }
    return super.config(property);
  }
}
