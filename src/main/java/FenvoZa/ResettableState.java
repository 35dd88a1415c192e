/*
 * Mutable state holding nine packet buffers, a flag set and a dirty marker, all public for direct
 * use by its owner. reset returns every one of them to empty or false, and the constructor calls
 * it, so a new instance matches a reset one.
 */
package FenvoZa;

class ResettableState extends StateBase {

    public PacketBuffer firstBuffer = new PacketBuffer();
    public PacketBuffer secondBuffer = new PacketBuffer();
    public PacketBuffer thirdBuffer = new PacketBuffer();
    public PacketBuffer fourthBuffer = new PacketBuffer();
    public PacketBuffer fifthBuffer = new PacketBuffer();
    public PacketBuffer sixthBuffer = new PacketBuffer();
    public PacketBuffer seventhBuffer = new PacketBuffer();
    public PacketBuffer eighthBuffer = new PacketBuffer();
    public PacketBuffer ninthBuffer = new PacketBuffer();
    public StateFlags flags = new StateFlags();
    /**
     * Cleared to false by reset along with the buffers and flags.
     */
    public boolean dirty;

    public ResettableState() {
        reset();
    }

    @Override
    public void reset() {
        firstBuffer.clear();
        secondBuffer.clear();
        thirdBuffer.clear();
        fourthBuffer.clear();
        fifthBuffer.clear();
        sixthBuffer.clear();
        seventhBuffer.clear();
        eighthBuffer.clear();
        ninthBuffer.clear();
        flags.clear();
        dirty = false;
    }
}
