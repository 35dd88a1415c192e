package FenvoZa;

class EcPublicKeyEncoder extends bi {
    vna key;

    public EcPublicKeyEncoder() {
        m = 48;
    }

    @Override
    public void a(uk encoder)
    throws EncodingException {
        /*
         * ECPrivateKey ::= SEQUENCE {
         *   version INTEGER { ecPrivkeyVer1(1) } (ecPrivkeyVer1),
         *   privateKey OCTET STRING,
         *   parameters [0] EXPLICIT ECParameters OPTIONAL,
         *   publicKey [1] EXPLICIT BIT STRING OPTIONAL
         * }
         */
        uk id = new uk();
        id.z();
        id.b("1.2.840.10045.2.1");
        id.b(key.h());
        uk algo = new uk();
        algo.z();
        algo.f(1);
        algo.a(
            key.a, 4);
        if (key.d()) {
            byte[] keyData = key.a(false);
            uk withPublic = new uk();
            withPublic.k(
                161);
            withPublic.d(
                keyData, 3);
            withPublic.G();
            algo.a(withPublic);
        }

        uk keyInfo = new uk();
        keyInfo.z();
        keyInfo.f(0);
        keyInfo.a(id.C());
        keyInfo.a(
            algo.B(), 4);
        encoder.a(
            keyInfo.C());
    }
}
