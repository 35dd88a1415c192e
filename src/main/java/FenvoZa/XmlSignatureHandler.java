/*
 * Exposes XML signature settings as named properties on top of an XML security component, backed
 * by a shared signature state. Status, message and progress notifications are forwarded to an
 * optional listener. The constructor runs initialize, which resets the signature state, clears the
 * certificate, CRL and data stores, and attaches the state to the component context.
 */
package FenvoZa;

import java.util.Vector;

public class XmlSignatureHandler
  extends XmlSecurityComponent
{
  private SignatureState signatureState = new SignatureState();
  private StoreList certStore = new StoreList();
  private StoreList crlStore = new StoreList();
  private PathBuilder xpathBuilder = new PathBuilder();
  private DataCache dataCache = new DataCache();
  private int mode;
  private int signatureRelationship;
  private Vector entries = new Vector();
  private boolean initialized;
  private SignatureListener listener = null;
  
  public XmlSignatureHandler(Object commandFactory, Object customHandler)
  {
    super(commandFactory, customHandler);
    // The command factory doubles as the listener only when it implements SignatureListener;
    // otherwise notifications are dropped.
    if ((commandFactory instanceof SignatureListener)) {
      listener = ((SignatureListener)commandFactory);
    }
    // A failed initialize is ignored here, and initialized is left false in either case.
    try
    {
      initialize();
    }
    catch (ComponentException ignored) {}
    initialized = false;
  }
  
  @Override
  protected String config(ConfigRequest propertySet)
    throws ComponentException
  {
    // Each property branch returns its value on a get and stores the value on a set, after which
    // the method returns an empty string.
    if (propertySet.is("SignatureID"))
    {
      if (propertySet.isGet()) {
        return getSignatureId();
      }
      setSignatureId(propertySet.getValue());
    }
    else if (propertySet.is("SignatureXML"))
    {
      if (propertySet.isGet()) {
        return getSignatureXml();
      }
      setSignatureXml(propertySet.getValue());
    }
    else if (propertySet.is("KeyInfoXML"))
    {
      if (propertySet.isGet()) {
        return signatureState.keyInfo.keyInfoXml.get();
      }
      signatureState.keyInfo.keyInfoXml.set(propertySet.getValue());
    }
    else if (propertySet.is("KeyName"))
    {
      if (propertySet.isGet()) {
        return signatureState.keyInfo.keyName.get();
      }
      signatureState.keyInfo.keyName.set(propertySet.getValue());
    }
    else if (propertySet.is("SignatureRelationship"))
    {
      if (propertySet.isGet()) {
        return signatureRelationship+"";
      }
      signatureRelationship = propertySet.getIntValue();
    }
    else if ((propertySet.is("SignerCertCount")) && (propertySet.isGet()))
    {
      // SignerCertCount and SignerCertEncoded are read-only: a set on them matches no branch and
      // goes to the base class config.
      return signatureState.keyInfo.certificates.count()+"";
    }
    else if ((propertySet.is("SignerCertEncoded")) && (propertySet.isGet()))
    {
      int i = propertySet.getIndex();
      // An index outside 0 to count-1 returns an empty string rather than failing.
      if ((i >= 0) && (i < signatureState.keyInfo.certificates.count())) {
        return signatureState.keyInfo.certificates.get(i);
      }
      return "";
    }
    else if (propertySet.is("WSTrustXMLSig"))
    {
      if (propertySet.isGet()) {
        return signatureState.wsTrustSignature+"";
      }
      signatureState.wsTrustSignature = propertySet.getBooleanValue();
    }
    else
    {
      return super.config(propertySet);
    }
    return "";
  }
  
  @Override
  public void notifyStatus(int progress, String phase)
  {
    if (listener != null) {
      listener.notifyStatus(progress, phase);
    }
  }
  
  @Override
  public void notifyMessage(String phase)
  {
    if (listener != null) {
      listener.notifyMessage(phase);
    }
  }
  
  @Override
  public void notifyProgress(long loc, int progress, int of, boolean canceled[])
  {
    if (listener != null) {
      listener.notifyProgress(loc, progress, of, canceled);
    }
  }
  
  public String getSignatureId()
  {
    return signatureState.signatureId.get();
  }
  
  public String getSignatureXml()
  {
    return signatureState.signatureXml.get();
  }
  
  public void setSignatureId(String signatureId)
  {
    signatureState.signatureId.set(signatureId);
  }
  
  public void setSignatureXml(String signatureXml)
  {
    signatureState.signatureXml.set(signatureXml);
  }
  
  @Override
  public void initialize()
    throws ComponentException
  {
    super.initialize();
    
    mode = 1;
    signatureRelationship = 0;
    // Each missing helper is recreated before use, so this can run before the field initializers
    // have assigned them.
    if (signatureState == null) {
      signatureState = new SignatureState();
    }
    if (certStore == null) {
      certStore = new StoreList();
    }
    if (crlStore == null) {
      crlStore = new StoreList();
    }
    if (dataCache == null) {
      dataCache = new DataCache();
    }
    if (xpathBuilder == null) {
      xpathBuilder = new PathBuilder();
    }
    // Stores and cache are emptied and the component state set before the signature state is reset
    // and attached to the current context.
    certStore.clear();
    crlStore.clear();
    dataCache.clear();
    
    setState(2);
    
    signatureState.reset();
    signatureState.attach(getContext());
    
    // The path builder restarts at the document root.
    xpathBuilder.setPath("/");
  }
}
