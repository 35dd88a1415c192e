package FenvoZa;

import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;

/**
 * A point (public key) on curve curveId: 0 P-256, 1 P-384, 2 P-521 (data, the uncompressed point), 3 or 5 X25519,
 * 4 or 6 X448 (encoded, the raw value); privateKey is set on our own side.
 */
class EcParams {

    private static final String[] NAMES = { "secp256r1", "secp384r1", "secp521r1" };

    byte[] encoded;

    int curveId;

    byte[] data;

    Object privateKey;

    boolean isEncodedOnly() {
        return curveId > 2;
    }

    ECDomainParameters domain() {
        return new ECDomainParameters(CustomNamedCurves.getByName(NAMES[curveId]));
    }

    byte[] getEncoded(boolean compressed) {
        return domain().getCurve().decodePoint(data).getEncoded(compressed);
    }

    /** Takes a compressed or uncompressed point; an invalid one is refused with IllegalArgumentException. */
    void setEncoded(byte[] value) {
        data = domain().getCurve().decodePoint(value).getEncoded(false);
    }

    void copyFrom(EcParams other, boolean withPrivateKey) {
        curveId = other.curveId;
        encoded = other.encoded;
        data = other.data;
        if (withPrivateKey) {
            privateKey = other.privateKey;
        }
    }

    int bitLength() {
        return isEncodedOnly() ? (curveId % 2 == 1 ? 255 : 448) : domain().getCurve().getFieldSize();
    }
}
