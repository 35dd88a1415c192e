/*
 * Holds the key info, signature ID and signature XML used for an XML signature, and can install
 * itself on a security component.
 */
package FenvoZa;

import java.util.Vector;

/** The settings and results of an XML signature. */
public class SignatureState
{
  public static class Text
  {
    private String value = "";
    
    public String get()
    {
      return value;
    }
    
    public void set(String value)
    {
      // null is stored as an empty string, so get never returns null.
      this.value = value == null ? "" : value;
    }
  }
  
  /** Base64 DER certificates. */
  public static class Certificates
    extends Vector<String>
  {
    public int count()
    {
      return size();
    }
  }
  
  public static class KeyInfo
  {
    public Text keyInfoXml = new Text();
    public Text keyName = new Text();
    public Certificates certificates = new Certificates();
  }
  
  public KeyInfo keyInfo = new KeyInfo();
  public boolean wsTrustSignature;
  public Text signatureId = new Text();
  public Text signatureXml = new Text();
  
  public void reset()
  {
    // keyInfo is replaced rather than cleared, so code holding the old KeyInfo keeps its values.
    // The two Text fields are cleared in place instead.
    keyInfo = new KeyInfo();
    wsTrustSignature = false;
    signatureId.set("");
    signatureXml.set("");
  }
  
  /** Makes this the state that the component signs and verifies with. */
  public void attach(Object component)
  {
    // Any other object, including null, is ignored without an error.
    if (component instanceof XmlSecurityComponent) {
      ((XmlSecurityComponent)component).signature = this;
    }
  }
}
