/*
 * Holds four packet buffers created per instance; getContent returns the text of the last one,
 * trailBuf, alone.
 */
package FenvoZa;

public class DocumentSpec extends PgpItem
{
	private PacketBuffer headBuf = new PacketBuffer();
	private PacketBuffer bodyBuf = new PacketBuffer();
	private PacketBuffer footBuf = new PacketBuffer();
	private PacketBuffer trailBuf = new PacketBuffer();

	public String getContent()
	{
		return trailBuf.getText();
	}
}
