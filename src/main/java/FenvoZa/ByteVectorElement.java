/*
 * Renders a byte-vector element as text: the base description followed by each stored byte in hex,
 * comma-separated.
 */
package FenvoZa;

class ByteVectorElement extends BlockSettings {

    public ByteVectorElement() {
        setTypeWithFlag(11, 4, false);
        indent = 3;
    }

    @Override
    public String toString() {
        // The return value is ignored because the call fills the shared builder that the byte list
        // is then appended to.
        super.toString();
        byte[] bytes = getBytes();
        for (int i = 0; i < getBytesLength(); i++) {
            builder.append(", ");
            builder.append(CryptoUtil.toHex(bytes[i]));
        }
        return builder.getText();
    }

}
