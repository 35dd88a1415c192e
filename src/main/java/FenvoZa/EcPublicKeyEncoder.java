/*
 * Encodes an EC private key as a PrivateKeyInfo structure. The outer sequence holds version 0, an
 * algorithm identifier and an OCTET STRING. That OCTET STRING wraps the DER of the inner
 * ECPrivateKey shown below. The inner key omits the [0] parameters, because the curve OID already
 * sits in the algorithm identifier. The public point is added under [1] only when the key has one.
 */
package FenvoZa;

class EcPublicKeyEncoder extends DerBuilderValue {
    EcPrivateKeyData key;

    public EcPublicKeyEncoder() {
        outerTag = 48;
    }

    @Override
    public void build(DerBuilder encoder)
    throws EncodingException {
        /*
         * ECPrivateKey ::= SEQUENCE {
         *   version INTEGER { ecPrivkeyVer1(1) } (ecPrivkeyVer1),
         *   privateKey OCTET STRING,
         *   parameters [0] EXPLICIT ECParameters OPTIONAL,
         *   publicKey [1] EXPLICIT BIT STRING OPTIONAL
         * }
         */
        DerBuilder algorithmId = new DerBuilder();
        // The algorithm identifier is a sequence of the EC algorithm OID followed by the key's
        // curve OID.
        algorithmId.setSequence();
        algorithmId.writeOid("1.2.840.10045.2.1");
        algorithmId.writeOid(key.curveOid());
        DerBuilder ecPrivateKey = new DerBuilder();
        ecPrivateKey.setSequence();
        ecPrivateKey.writeInteger(1);
        // Tag 4 stores the raw private value as an OCTET STRING.
        ecPrivateKey.writeValue(
            key.privateValue, 4);
        if (key.hasPublicKey()) {
            byte[] keyData = key.publicPoint(false);
            DerBuilder publicKey = new DerBuilder();
            // 161 is the context-specific constructed tag [1]. It wraps the public point as a BIT
            // STRING (tag 3).
            publicKey.setTag(
                161);
            publicKey.writeBitString(
                keyData, 3);
            publicKey.closeTag();
            ecPrivateKey.write(publicKey);
        }

        DerBuilder keyInfo = new DerBuilder();
        keyInfo.setSequence();
        keyInfo.writeInteger(0);
        keyInfo.write(algorithmId.toDer());
        keyInfo.writeValue(
            ecPrivateKey.toDer(), 4);
        encoder.write(
            keyInfo.toDer());
    }
}
