/*
 * Walks XML key-agreement markup and copies algorithm URIs, KDF parameters, the originator public
 * key and recipient certificate identifiers into one EncryptedKeyParams. startElement raises a
 * flag for each open container and reads attributes. endElement lowers the flag and reads element
 * text. The flags stand in for the element path, so a value is kept only when the flags for its
 * required ancestors are set.
 */
package FenvoZa;

class EncryptionParamParser extends XmlHandlerBase {
   /**
    * This is the result object, filled in place as elements arrive; read it after parsing ends.
    */
   public EncryptedKeyParams params = new EncryptedKeyParams();
   /**
    * Each flag is true while an element with that local name is open. They are plain booleans, not
    * counts, so a nested element of the same name clears the flag at its own end tag.
    */
   private boolean encryptedKey = false;
   private boolean encryptionMethod = false;
   private boolean keyInfo = false;
   private boolean agreementMethod = false;
   private boolean keyDerivationMethod = false;
   private boolean concatKdfParams = false;
   private boolean hkdfParams = false;
   private boolean originatorKeyInfo = false;
   private boolean keyValue = false;
   private boolean ecKeyValue = false;
   private boolean recipientKeyInfo = false;
   private boolean x509Data = false;
   private boolean x509IssuerSerial = false;

   public EncryptionParamParser(Object source, Object options) {
      super(source, options);
   }

   @Override
   public void endElement(String namespace, String name, String qualifiedName, boolean empty) {
      if(name.equals("EncryptedKey")) {
         this.encryptedKey = false;
      } else if(name.equals("EncryptionMethod")) {
         this.encryptionMethod = false;
      } else if(name.equals("KeyInfo")) {
         this.keyInfo = false;
      } else if(name.equals("AgreementMethod")) {
         this.agreementMethod = false;
      } else if(name.equals("KeyDerivationMethod")) {
         this.keyDerivationMethod = false;
      } else if(name.equals("ConcatKDFParams")) {
         this.concatKdfParams = false;
      } else if(name.equals("HKDFParams")) {
         this.hkdfParams = false;
      } else if(name.equals("Salt")) {
         // Salt, Info and KeyLength are accepted anywhere inside HKDFParams, without checking the
         // outer EncryptedKey chain.
         if(this.hkdfParams) {
            this.params.salt = this.getText();
         }
      } else if(name.equals("Info")) {
         if(this.hkdfParams) {
            this.params.info = this.getText();
         }
      } else if(name.equals("KeyLength")) {
         if(this.hkdfParams) {
            // Non-numeric KeyLength text is handled by StringUtil.parseInt, not here.
            this.params.keyLength = StringUtil.parseInt(this.getText());
         }
      } else if(name.equals("OriginatorKeyInfo")) {
         this.originatorKeyInfo = false;
      } else if(name.equals("KeyValue")) {
         this.keyValue = false;
      } else if(name.equals("ECKeyValue")) {
         this.ecKeyValue = false;
      } else if(name.equals("PublicKey")) {
         // PublicKey counts only inside the full EncryptedKey, KeyInfo, AgreementMethod,
         // OriginatorKeyInfo, KeyValue, ECKeyValue chain.
         if(this.encryptedKey && this.keyInfo && this.agreementMethod && this.originatorKeyInfo && this.keyValue && this.ecKeyValue) {
            this.params.publicKey = this.getText();
         }
      } else if(name.equals("DEREncodedKeyValue")) {
         // DEREncodedKeyValue needs only the chain up to OriginatorKeyInfo. It writes the same
         // publicKey field, so whichever of the two ends last wins.
         if(this.encryptedKey && this.keyInfo && this.agreementMethod && this.originatorKeyInfo) {
            this.params.publicKey = this.getText();
         }
      } else if(name.equals("RecipientKeyInfo")) {
         this.recipientKeyInfo = false;
      } else if(name.equals("X509Data")) {
         this.x509Data = false;
      } else if(name.equals("X509IssuerSerial")) {
         this.x509IssuerSerial = false;
      } else if(name.equals("X509IssuerName")) {
         // The issuer name and serial number both need the X509IssuerSerial level under
         // RecipientKeyInfo and X509Data.
         if(this.encryptedKey && this.keyInfo && this.agreementMethod && this.recipientKeyInfo && this.x509Data && this.x509IssuerSerial) {
            this.params.issuerName = this.getText();
         }
      } else if(name.equals("X509SerialNumber")) {
         if(this.encryptedKey && this.keyInfo && this.agreementMethod && this.recipientKeyInfo && this.x509Data && this.x509IssuerSerial) {
            this.params.serialNumber = this.getText();
         }
      } else if(name.equals("X509SKI") && this.encryptedKey && this.keyInfo && this.agreementMethod && this.recipientKeyInfo && this.x509Data) {
         this.params.subjectKeyId = this.getText();
      }

   }

   @Override
   public void startElement(String namespace, String name, String qualifiedName, boolean empty) {
      if(name.equals("EncryptedKey")) {
         this.encryptedKey = true;
      } else if(name.equals("EncryptionMethod")) {
         this.encryptionMethod = true;
         // Only an EncryptionMethod inside EncryptedKey sets keyAlgorithm; elsewhere the element
         // only raises its flag.
         if(this.encryptedKey) {
            this.params.keyAlgorithm = this.getAttribute("Algorithm");
         }
      } else if(name.equals("KeyInfo")) {
         this.keyInfo = true;
      } else if(name.equals("AgreementMethod")) {
         this.agreementMethod = true;
         if(this.encryptedKey && this.keyInfo) {
            this.params.agreementAlgorithm = this.getAttribute("Algorithm");
         }
      } else if(name.equals("KeyDerivationMethod")) {
         this.keyDerivationMethod = true;
         if(this.encryptedKey && this.keyInfo && this.agreementMethod) {
            this.params.derivationAlgorithm = this.getAttribute("Algorithm");
         }
      } else if(name.equals("ConcatKDFParams")) {
         this.concatKdfParams = true;
         // These five attributes are read with no check of enclosing elements, so each
         // ConcatKDFParams overwrites values from any earlier one.
         this.params.algorithmId = this.getAttribute("AlgorithmID");
         this.params.partyUInfo = this.getAttribute("PartyUInfo");
         this.params.partyVInfo = this.getAttribute("PartyVInfo");
         this.params.suppPubInfo = this.getAttribute("SuppPubInfo");
         this.params.suppPrivInfo = this.getAttribute("SuppPrivInfo");
      } else if(name.equals("HKDFParams")) {
         this.hkdfParams = true;
      } else if(name.equals("PRF")) {
         if(this.hkdfParams) {
            // PRF is accepted anywhere within HKDFParams.
            this.params.prfAlgorithm = this.getAttribute("Algorithm");
         }
      } else if(name.equals("DigestMethod")) {
         // DigestMethod is kept only under the ConcatKDFParams path; a DigestMethod anywhere else
         // is ignored.
         if(this.encryptedKey && this.keyInfo && this.agreementMethod && this.keyDerivationMethod && this.concatKdfParams) {
            this.params.digestAlgorithm = this.getAttribute("Algorithm");
         }
      } else if(name.equals("OriginatorKeyInfo")) {
         this.originatorKeyInfo = true;
      } else if(name.equals("KeyValue")) {
         this.keyValue = true;
      } else if(name.equals("ECKeyValue")) {
         this.ecKeyValue = true;
      } else if(name.equals("NamedCurve")) {
         // The curve comes from the URI attribute of a NamedCurve under the same originator
         // ECKeyValue path that PublicKey uses.
         if(this.encryptedKey && this.keyInfo && this.agreementMethod && this.originatorKeyInfo && this.keyValue && this.ecKeyValue) {
            this.params.namedCurve = this.getAttribute("URI");
         }
      } else if(name.equals("RecipientKeyInfo")) {
         this.recipientKeyInfo = true;
      } else if(name.equals("X509Data")) {
         this.x509Data = true;
      } else if(name.equals("X509IssuerSerial")) {
         this.x509IssuerSerial = true;
      }

   }
}
