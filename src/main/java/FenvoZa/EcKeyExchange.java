/*
 * Elliptic-curve key agreement holding two EcParams: curveParams, with the curve id and the
 * secret, and agreementPoint, fetched from AeadEngine for that id. The curve must be set through
 * setCurveParams, setCurveId or setNamedCurve before initialize. Either initialize or
 * setAgreementPoint must run before the public point or the secret is read, since both dereference
 * these fields. Curve ids convert to and from TLS named-curve ids through two static tables.
 */
package FenvoZa;

import java.math.BigInteger;

class EcKeyExchange extends KeyAgreementBase {

    private EcParams agreementPoint = null;

    private EcParams curveParams = null;

    @Override
    public byte[] getPublicPoint() {
        // Points that hold only an encoded form return those bytes as they are; others are encoded
        // with getEncoded(false).
        if (agreementPoint.isEncodedOnly())
            return agreementPoint.encoded;
        return agreementPoint.getEncoded(false);
    }

    @Override
    public byte[] getEncodedPoint() {
        return getPublicPoint();
    }

    @Override
    public void setPrivateValue(BigInteger prv) {
    }

    @Override
    public void setPeerValue(BigInteger peer) {
    }

    @Override
    public void reset() {
    }

    @Override
    public void initialize(int alg_id) throws CryptoException {
        initCurve();
    }

    @Override
    public byte[] computeSecret() {
        return AeadEngine.computeSharedSecret(agreementPoint, curveParams);
    }

    @Override
    public byte[] getSecret() {
        // Recomputes on every call; nothing is cached.
        return computeSecret();
    }

    public void initCurve() throws CryptoException {
        agreementPoint = AeadEngine.pointForCurve(curveParams.curveId);
    }

    public void setAgreementPoint(EcParams ep) {
        agreementPoint = ep;
    }

    @Override
    public void setSecret(byte[] value) {
        // secretBits follows the stored bytes: a 32-byte encoded-only value gives 256, and a
        // decoded value whose data is null gives 0.
        if (curveParams.isEncodedOnly()) {
            curveParams.encoded = value;
            secretBits = value.length * 8;
        } else {
            curveParams.setEncoded(value);
            secretBits = curveParams.data == null ? 0 : curveParams.data.length * 8;
        }
    }

    public void setCurveParams(EcParams curve) {
        if (curveParams == null) {
            curveParams = new EcParams();
        }
        curveParams.copyFrom(curve, false);
        secretBits = curveParams.bitLength();
    }

    public void setCurveId(int alg) {
        if (curveParams == null) {
            curveParams = new EcParams();
        }
        curveParams.curveId = alg;
    }

    public void setNamedCurve(int namedCurveId, boolean store) {
        setCurveId(fromTlsCurveId(namedCurveId));
        // The curve id is set either way, but tlsCurveId is recorded only when store is true.
        if (store) {
            tlsCurveId = namedCurveId;
        }
    }

    public int getTlsCurveId() {
        return toTlsCurveId(curveParams.curveId);
    }

    public static int toTlsCurveId(int value) {
        switch (value) {
        case 0:
            return 23;
        case 1:
            return 24;
        case 2:
            return 25;
        case 3:
        // Two internal ids share each of TLS ids 29 and 30, so 3 maps to 29 but fromTlsCurveId(29)
        // returns 5.
        case 5:
            return 29;
        case 4:
        case 6:
            return 30;
        default:
            throw new ProtocolException("Unknown ECC curve algorithm.");
        }
    }

    public static int fromTlsCurveId(int namedCurveId) {
        switch (namedCurveId) {
        case 23:
            return 0;
        case 24:
            return 1;
        case 25:
            return 2;
        case 29:
            return 5;
        case 30:
            return 6;
        default:
            throw new ProtocolException("Unknown TLS ECC curve id.");
        }
    }
}
