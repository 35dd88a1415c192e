/*
 * Builds a PDU field with tag 41 and flags 0x00C0 that holds either a string (slot 0) or a long
 * (slot 1).
 */
package FenvoZa;

class FieldDescriptor extends PduField {

    public FieldDescriptor() {
        setTag(encodeTag(41L));
        setFlags(0x00C0);
    }

    public void setText(String message) {
        setValue(encodeString(message), 0);
    }

    public void setNumber(long messageId) {
        setValue(encodeLong(messageId), 1);
    }
}
