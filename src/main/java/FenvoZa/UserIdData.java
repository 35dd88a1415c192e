package FenvoZa;

import java.nio.charset.StandardCharsets;

/**
 * A user ID packet (tag 13): the UTF-8 user ID as its body.
 */
public class UserIdData extends PgpPacket
{
	public UserIdData()
	{
		setTagTypeID(13);
	}

	public String getText()
	{
		return new String(getData(), StandardCharsets.UTF_8);
	}
}
