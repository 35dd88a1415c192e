/*
 * Signs and checks XML documents with the JDK XML signature API. sign() adds an enveloped
 * signature over the whole document, reading the key name and signature ID from the SignatureState
 * field. verify() checks the first Signature element and writes the ID, signature XML, key name
 * and certificates it finds back into that state. Both methods parse with any DOCTYPE refused and
 * report through notifyStatus. Both turn checked errors into a ComponentException and let runtime
 * errors pass.
 */
package FenvoZa;

import java.io.StringReader;
import java.io.StringWriter;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.KeyName;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XML-DSig engine of the signature components. Enveloped signatures are made and checked by
 * javax.xml.crypto.dsig; the settings and the results are in the attached SignatureState.
 */
public abstract class XmlSecurityComponent
  extends SecurityComponent
  implements ComponentCore
{
  /**
   * Read by sign for the key name and signature ID, and filled with results by both sign and
   * verify.
   */
  SignatureState signature = new SignatureState();
  /**
   * Set by setState, reset to 0 by initialize and read by getState.
   */
  private int state;
  private final XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
  
  public XmlSecurityComponent(Object owner, Object context)
  {
    super(owner, context);
  }
  
  public abstract void notifyStatus(int progress, String phase);
  
  public abstract void notifyMessage(String message);
  
  public abstract void notifyProgress(long loc, int progress, int of, boolean canceled[]);
  
  /** The component itself: a SignatureState attaches to it. */
  @Override
  protected Object getContext()
  {
    return this;
  }
  
  public void setState(int state)
  {
    this.state = state;
  }
  
  public int getState()
  {
    return state;
  }
  
  public void initialize()
    throws ComponentException
  {
    state = 0;
  }
  
  /**
   * Signs the whole document (enveloped signature, exclusive c14n, SHA-256) with the KeyName and SignatureID
   * set, and the public key (if given) as KeyValue. Returns the signed document.
   */
  public String sign(String xml, PrivateKey key, PublicKey publicKey)
    throws ComponentException
  {
    try
    {
      Document doc = parse(xml);
      XMLSignatureFactory f = factory;
      // The URI "" covers the whole document. The enveloped transform leaves the Signature element
      // out of its own digest, and exclusive c14n runs after it.
      Reference ref = f.newReference("", f.newDigestMethod(DigestMethod.SHA256, null),
        List.of(f.newTransform(Transform.ENVELOPED, (TransformParameterSpec)null),
          f.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec)null)), null, null);
      // Chosen from the key's algorithm name: a name starting with "EC" gets ECDSA-SHA256 and any
      // other key gets RSA-SHA256.
      String method = key.getAlgorithm().startsWith("EC") ? SignatureMethod.ECDSA_SHA256 : SignatureMethod.RSA_SHA256;
      KeyInfoFactory kf = f.getKeyInfoFactory();
      List<XMLStructure> items = new ArrayList<XMLStructure>();
      // KeyInfo gets a KeyName only when one is set and a KeyValue only when a public key is
      // given; with neither, no KeyInfo is written.
      if (signature.keyInfo.keyName.get().length() > 0) {
        items.add(kf.newKeyName(signature.keyInfo.keyName.get()));
      }
      if (publicKey != null) {
        items.add(kf.newKeyValue(publicKey));
      }
      // An empty ID is passed as null, so no Id attribute is written.
      String id = signature.signatureId.get();
      XMLSignature sig = f.newXMLSignature(
        f.newSignedInfo(f.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec)null),
          f.newSignatureMethod(method, null), List.of(ref)),
        items.isEmpty() ? null : kf.newKeyInfo(items), null, id.length() > 0 ? id : null, null);
      // The signature is appended as the last child of the root element with the ds prefix; the
      // capture of signatureXml just below depends on that position.
      DOMSignContext ctx = new DOMSignContext(key, doc.getDocumentElement());
      ctx.setDefaultNamespacePrefix("ds");
      sig.sign(ctx);
      signature.signatureXml.set(write(doc.getDocumentElement().getLastChild()));
      // Progress 0 reports a finished signing.
      notifyStatus(0, "Sign");
      return write(doc);
    }
    catch (RuntimeException e)
    {
      // Runtime errors go out unchanged; checked errors are wrapped below with their message.
      throw e;
    }
    catch (Exception e)
    {
      throw new ComponentException("Unable to sign: " + StringUtil.getMessage(e));
    }
  }
  
  /**
   * Checks the first signature of a document with the key given, or else with the key or certificate in its
   * KeyInfo. A document where a referenced ID occurs more than once is refused.
   */
  public boolean verify(String xml, final PublicKey key)
    throws ComponentException
  {
    try
    {
      Document doc = parse(xml);
      // A namespace-aware lookup; only the first element found is checked.
      NodeList sigs = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
      if (sigs.getLength() == 0) {
        throw new ComponentException("No signature found.");
      }
      // Each attribute with the local name id, in any case, is declared an ID so that
      // same-document references such as "#abc" resolve through the DOM.
      NodeList all = doc.getElementsByTagName("*");
      for (int i = 0; i < all.getLength(); i++)
      {
        NamedNodeMap attrs = all.item(i).getAttributes();
        for (int j = 0; j < attrs.getLength(); j++) {
          if ("id".equalsIgnoreCase(attrs.item(j).getLocalName())) {
            ((Element)all.item(i)).setIdAttributeNode((Attr)attrs.item(j), true);
          }
        }
      }
      final SignatureState.Certificates certs = new SignatureState.Certificates();
      KeySelector selector = new KeySelector()
      {
        public KeySelectorResult select(KeyInfo info, Purpose purpose, AlgorithmMethod m, XMLCryptoContext c)
          throws KeySelectorException
        {
          // A key passed in always wins. Otherwise the first KeyValue or X509 certificate, in
          // KeyInfo order, supplies the key.
          Key k = key;
          try
          {
            for (Object o : info == null ? List.of() : info.getContent()) {
              if (o instanceof KeyName) {
                // Recorded into the shared state even though it plays no part in choosing the key.
                signature.keyInfo.keyName.set(((KeyName)o).getName());
              } else if (o instanceof KeyValue && k == null) {
                k = ((KeyValue)o).getPublicKey();
              } else if (o instanceof X509Data) {
                for (Object x : ((X509Data)o).getContent()) {
                  if (x instanceof X509Certificate)
                  {
                    // Every certificate is kept, as base64 of its DER encoding, whether or not its
                    // key is used.
                    certs.add(Base64.getEncoder().encodeToString(((X509Certificate)x).getEncoded()));
                    k = k == null ? ((X509Certificate)x).getPublicKey() : k;
                  }
                }
              }
            }
          }
          catch (Exception e)
          {
            throw new KeySelectorException(e);
          }
          if (k == null) {
            throw new KeySelectorException("No key to verify the signature with.");
          }
          final Key found = k;
          // KeySelectorResult has the single method getKey, so a lambda can serve as one.
          return () -> found;
        }
      };
      // The selector runs when validate is called, and that run also fills certs.
      DOMValidateContext ctx = new DOMValidateContext(selector, sigs.item(0));
      XMLSignature sig = factory.unmarshalXMLSignature(ctx);
      for (Object r : sig.getSignedInfo().getReferences())
      {
        // Each same-document reference is counted against the raw text with IdCountingFilter
        // before validation, since with a repeated ID it would be unclear which element the digest
        // covers.
        String uri = ((Reference)r).getURI();
        if ((uri != null) && (uri.startsWith("#")))
        {
          IdCountingFilter filter = new IdCountingFilter(null, null);
          filter.setId(uri.substring(1));
          filter.parse(xml);
          if (filter.incorrectCount()) {
            throw new ComponentException("The ID \"" + uri.substring(1) + "\" occurs more than once.");
          }
        }
      }
      // Core validation: true only when the signature value and each reference digest all match.
      boolean valid = sig.validate(ctx);
      // Results are stored only after validation; the key name was already set earlier by the
      // selector.
      signature.signatureId.set(sig.getId());
      signature.signatureXml.set(write(sigs.item(0)));
      signature.keyInfo.certificates = certs;
      // Progress 1 reports an invalid signature.
      notifyStatus(valid ? 0 : 1, "Verify");
      return valid;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new ComponentException("Unable to verify: " + StringUtil.getMessage(e));
    }
  }
  
  private static Document parse(String xml)
    throws Exception
  {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // Namespace awareness is needed for the signature lookups and for the dsig API.
    f.setNamespaceAware(true);
    // Any DOCTYPE makes parsing fail, which also keeps out DTD entities.
    f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
  }
  
  private static String write(Node node)
    throws Exception
  {
    // A default identity transform without the XML declaration, so a node comes back as its markup
    // text.
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    StringWriter w = new StringWriter();
    t.transform(new DOMSource(node), new StreamResult(w));
    return w.toString();
  }
}
