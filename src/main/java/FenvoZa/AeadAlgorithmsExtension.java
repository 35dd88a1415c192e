/*
 * Formats a settings block's bytes as a tab-indented line of preferred AEAD algorithms, appended
 * to the base class's shared output.
 */
package FenvoZa;

class  AeadAlgorithmsExtension extends BlockSettings
{

	public  AeadAlgorithmsExtension()
	{
			super.setTypeWithFlag(0x22, 0x04, false);
			indent = 3;
	}

	@Override
	public String toString() 
	{
	
		// The base result is ignored; the call fills output first.
		super.toString();
		
		
		byte[] blockData = getBytes();

		output.append("\r\n\t\t\tPreferred AEAD algorithms: ");
		output.append(SubpacketFormatter.formatAlgorithms(0x22, blockData));

		return output.getResult();
	}
}
