package FenvoZa;

class LevelAmount extends PgpPacket
{
    private int level;
    private int amount;

    public LevelAmount()
    {
        super();
        init(5, false);
        level = 0;
        amount = 0;
    }

    public int getLevel()
    {
        ensureDecoded();
        return level;
    }

    public int getAmount()
    {
        ensureDecoded();
        return amount;
    }

    @Override
    protected void writeBody(PacketBuffer buffer) throws ProtocolException
    {
        writeValue(buffer, level, 1);
        writeValue(buffer, amount, 1);
    }

    @Override
    protected void readBody() throws ProtocolException
    {
        level = readValue(1);
        amount = readValue(1);
    }

    @Override
    public String toString()
    {
        super.toString();
        this.output.append("\r\n\t\t\tLevel: ");
        this.output.append(getLevel());
        this.output.append("\r\n\t\t\tAmount: ");
        this.output.append(getAmount());
        return this.output.getText();
    }
}
