package FenvoZa;

/**
 * The block settings, containing the value of a configuration part. The value can be a string, a time, 
 * a key id, bytes, a bool or a time in seconds.
 */
public class BlockSettings extends PgpPacket
{
    private PacketBuffer buffer = new PacketBuffer();
    private int valueType;
    protected int indent;

    /**
     * Initializes a new instance of the BlockSettings class.
     */
    public BlockSettings()
    {
        valueType = 0;
        indent = 1;
    }

    /**
     * Sets the current block type and value type.
     * @param blockType Indicate the block's type.
     * @param valueType Indicate the config value's type.
     */
    public void setType(int blockType, int valueType)
    {
        setBlockType(blockType);
        this.valueType = valueType;
    }
    
    /**
     * Sets the current block type together with a block flag, and the value type.
     * @param blockType Indicate the block's type.
     * @param valueType Indicate the config value's type.
     * @param flagValue The flag passed along with the block type.
     */
    public void setTypeWithFlag(int blockType, int valueType, boolean flagValue)
    {
        setBlockTypeAndFlag(blockType, flagValue);
        this.valueType = valueType;
    }

    /**
     * Gets the string value (value type 1).
     * @return The string value.
     */
    public String getString()
    {
    	checkType(1);
        buffer.clear();
        CryptoUtil.decodeText(buffer, getData(), 0, getDataLength());
        return buffer.asString();
    }
    
    /**
     * Gets the time value (value type 2).
     * @return The time value.
     */
    public long getTime()
    {
    	checkType(2);
        rewind();
        return hasRemaining() ? readTime() : CryptoUtil.defaultTime();
    }

    /**
     * Sets the time value (value type 2).
     * @param time The time value.
     */
    public void setTime(long time)
    {
        PacketBuffer buf = new PacketBuffer();
    	checkType(2);
        writeTime(buf, time);
        setData(buf.toByteArray(), buf.length());
        updateHeader();
    }

    /**
     * Gets the time in seconds value (value type 6).
     * @return The time in second value.
     */
    public int getTimeSeconds()
    {
    	checkType(6);
        rewind();
        return readInt(4);
    }

    /**
     * Gets the key id value (value type 3).
     * @return The key id value.
     */
    public byte[] getKeyId()
    {
    	checkType(3);
        return getData();
    }

    /**
     * Sets the key id value (value type 3).
     * @param id The key id value.
     * @param len The length of the key id.
     */
    public void setKeyId(byte[] id, int len)
    {
    	checkType(3);
        setData(id, len);
        updateHeader();
    }

    /**
     * Gets the bytes value (value type 4).
     * @return The bytes value.
     */
    public byte[] getBytes()
    {
    	checkType(4);
        return getData();
    }

    /**
     * Gets the length of the bytes value (value type 4).
     * @return The length of the bytes value.
     */
    public int getBytesLength()
    {
    	checkType(4);
        return getDataLength();
    }

    /**
     * Sets the bytes value (value type 4).
     * @param data The bytes value.
     * @param len The length of data.
     */
    public void setBytes(byte[] data, int len)
    {
    	checkType(4);
        setData(data, len);
        updateHeader();
    }

    /**
     * Gets the bool value (value type 5).
     * @return The bool value.
     */
    public boolean getBool()
    {
    	checkType(5);
        return (getDataLength() >= 1 && getData()[0] > 0);
    }
    
    // Throws when the stored value is not of the expected type.
    private void checkType(int expected) throws ProtocolException 
    {
        if (expected != valueType)
            throw new ProtocolException(111, "The value type is not match.");
    }

    /**
     * Converts the simple string representation of the configuration value.
     * @return A string represents the config's value.
     */
    @Override
    public String toString()
    {
        super.toString();
        textBuffer.appendText("\r\n");
        for (int i = indent; i-- > 0;)
            textBuffer.appendChar('\t');

        switch (valueType)
        {
        case 1:
            textBuffer.appendText("String: ");
            textBuffer.appendText(getString());
            break;
        case 2:
            textBuffer.appendText("Time: ");
            CryptoUtil.formatDate(getTime(), "dd-MMM-yyyy HH:mm:ss", textBuffer);
            break;
        case 3:
            textBuffer.appendText("KeyId: ");
            CryptoUtil.appendHex(getKeyId(), 8, textBuffer);
            break;
        case 4:
            textBuffer.appendText("Bytes: ");
            CryptoUtil.appendHex(getBytes(), getBytesLength(), textBuffer);
            break;
        case 5:
            textBuffer.appendText("Bool: ");
            textBuffer.appendText(getBool() ? "True" : "False");
            break;
        case 6:
            textBuffer.appendText("Time(seconds): ");
            textBuffer.appendLong(getTimeSeconds() & 0x00000000FFFFFFFFL);
            break;
        default:
            textBuffer.appendText("Unknown value type");
            break;
        }
        return textBuffer.asString();
    }
}
