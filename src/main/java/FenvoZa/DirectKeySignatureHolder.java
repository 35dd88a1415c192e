package FenvoZa;

/**
 * Holds a direct-key signature together with its verification state.
 * <ul>
 * <li>State = 1 ; Initial state, signature not verified yet
 * <li>State = 2 ; Signature verified
 * </ul>
 * Verification is skipped while the state is 2 or 4.
 */
class DirectKeySignatureHolder extends PgpItem implements Cloneable
{

	private int state = 1; // Initial state

	private KeySignature signature = null;

	/**
	 * @param signature
	 *            The signature.
	 */
	public DirectKeySignatureHolder(KeySignature signature)
	{

		this.signature = signature;
	}

	/**
	 * @return The signature held.
	 */
	public KeySignature getSignature()
	{
		return signature;
	}

	/**
	 * Set the current state.
	 */
	public void setState(int state)
	{
		this.state = state;
	}

	public void verify(KeyPacket key)
	{
		if (state == 2 || state == 4) return;

		if(!signature.verify(key, key)) throw new ProtocolException(119,"Direct Key signature is not valid.");
		state = 2;
	}
}
