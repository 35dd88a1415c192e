/*
 * A plain holder of the strings and the key length for an EncryptedKey's agreement, derivation and
 * key identification; every field starts null or zero.
 */
package FenvoZa;

/** Key agreement parameters of an XML-Encryption EncryptedKey. */
class EncryptedKeyParams {
   public String keyAlgorithm, agreementAlgorithm, derivationAlgorithm;
   public String algorithmId, partyUInfo, partyVInfo, suppPubInfo, suppPrivInfo;
   public String prfAlgorithm, digestAlgorithm, salt, info;
   public int keyLength;
   public String publicKey, namedCurve, issuerName, serialNumber, subjectKeyId;
}
