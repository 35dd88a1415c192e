package FenvoZa;

/**
 * An attribute packet holding flags, a name and a value.
 */

class FlagAttribute extends PgpPacket
{
   private int flags;
   private PacketBuffer name = new PacketBuffer();
   private PacketBuffer value = new PacketBuffer();

   /**
    * Default constructor.
    */
   public FlagAttribute() {
      super();
      initPacket(0x14, false);
      flags = 0;
   }

   /**
    * Returns the flags of the attribute.
    * 
    * @return the flags values
    */
   public int getFlags() {
      ensureParsed();
      return this.flags;
   }

   /**
    * Returns the name of the attribute.
    * 
    * @return the name
    */
   public String getName() {
      ensureParsed();
      return name.getString();
   }

   /**
    * Returns the value of the attribute.
    * 
    * @return the value
    */
   public String getValue() {
      ensureParsed();
      return value.getString();
   }

   @Override
   protected void writeBody(PacketBuffer os) throws ProtocolException {
      
      // Encode the strings first to know their lengths.
      PacketBuffer sName = new PacketBuffer();
      PacketBuffer sValue = new PacketBuffer();

      writeString(sName, name.getString());
      writeString(sValue, value.getString());
      
      // Write the header
      writeNumber(os, flags, 4);
      writeNumber(os, sName.length(), 2);
      writeNumber(os, sValue.length(), 2);
      
      // Write the strings out
      os.append(sName.getBytes(), sName.length());
      os.append(sValue.getBytes(), sValue.length());
   }

   @Override
   protected void readBody() throws ProtocolException {
      flags = readNumber(4);
      int namelen = readNumber(2);
      int valuelen = readNumber(2);
      
      name.clear();
      readBytes(name, namelen);
      value.clear();
      readBytes(value, valuelen);
   }
   
   @Override
   public String toString(){
	   super.toString();
	   	description.append("\r\n\t\t\tFlags: "); description.appendNumber(this.getFlags());
	   	description.append("\r\n\t\t\tName: "); description.append(this.getName());
	   	description.append("\r\n\t\t\tValue: "); description.append(this.getValue());
	   	return description.getString();
   }
}
