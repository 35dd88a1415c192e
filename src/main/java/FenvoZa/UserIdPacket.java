/*
 * Holds a user id with one primary signature and any number of other signatures, and verifies the
 * primary one against a key. setSignature keeps the primary if it is newer than the incoming
 * signature and stores a copy of the incoming one in the other list; otherwise it overwrites the
 * primary. The write and get methods read subpackets from the primary signature and fall back to
 * defaults or zero when it is empty. clone copies the user id, signatures, types, notations and
 * trust data into a new packet.
 */
package FenvoZa;

import java.util.Vector;

/**
 * A user id packet with its signatures.
 */

class UserIdPacket extends PacketContainer implements Cloneable
{
	private UserIdData userId = new UserIdData();
	/**
	 * Set to 1 after construction or setUserId, 2 once verifySignature succeeded, and 4 when there
	 * was no signature to verify.
	 */
	private int verificationState;
	private SignaturePacket signature = new SignaturePacket();
	/**
	 * Kept index-aligned with signatureTypes (one byte per signature) and notations (one entry per
	 * signature).
	 */
	private Vector otherSignatures = new Vector();
	private PacketBuffer signatureTypes = new PacketBuffer();
	private NamedValueList notations = new NamedValueList();
	private PacketBuffer trustData = new PacketBuffer();
	
	public UserIdPacket() {
		super();
		this.verificationState = 1;
		signature.reset();
	}
	
	public void setUserId(UserIdData value) {
		userId.setData(value.getData(), value.getDataLength());
		verificationState = 1;
	}
	
	public UserIdData getUserId() {
		return userId;
	}
	
	public String getUserIdText() {
		return userId.getText();
	}
	
	public int getSignatureVersion() {
		return !PacketUtil.isEmpty(signature) ? signature.getVersion() : 0;
	}
	
	public void writeCreationTime(PacketBuffer os) {
		if (!PacketUtil.isEmpty(signature)) {
			signature.writeCreationTime(os);
			return;
		}
		
		os.append(SubpacketDefaults.creationTime());
	}
	
	public void writeExpirationTime(PacketBuffer os) {
		if (!PacketUtil.isEmpty(signature)) {
			signature.writeExpirationTime(os);
			return;
		}
		
		os.append(SubpacketDefaults.expirationTime());
	}
	
	public void writeKeyFlags(PacketBuffer os) {
		if (!PacketUtil.isEmpty(signature)) {
			signature.writeKeyFlags(os);
			return;
		}
		
		os.append(PgpConstants.DEFAULT_KEY_FLAGS, 4);
	}
	
	public void writeFeatures(PacketBuffer os) {
		if (!PacketUtil.isEmpty(signature)) {
			signature.writeFeatures(os);
			return;
		}
		
		os.append(SubpacketDefaults.features());
	}
	
	public int getCreationTime() {
		return !PacketUtil.isEmpty(signature) ? signature.getCreationTime() : 0;
	}
	
	public int getExpirationTime() {
		return !PacketUtil.isEmpty(signature) ? signature.getExpirationTime() : 0;
	}
	
	public boolean isPrimaryUserId() {
		return !PacketUtil.isEmpty(signature) && signature.isPrimaryUserId();
	}
	
	public void setSignature(SignaturePacket value, int state) {
		// For example, with primary time 100 and incoming 200, the primary is not newer, so the
		// incoming one replaces it and the old one is dropped. An incoming 50 goes to
		// otherSignatures instead.
		if (PacketUtil.isEmpty(signature) || !isNewerThan(value)) {
			verificationState = state;
			signature.setData(value.getData(), value.getDataLength());
			return;
		}
		
		addOtherSignature(value, state);
	}
	
	public void addOtherSignature(SignaturePacket value, int state) {
		SignaturePacket copy = new SignaturePacket();
		copy.setData(value.getData(), value.getDataLength());
		otherSignatures.add(copy);
		// Only the low byte of state is stored.
		signatureTypes.append((byte) (0xff & state));
		notations.add("");
	}
	
	public boolean isNewerThanUserId(UserIdPacket value) {
		return isNewerThan(value.signature);
	}
	
	public boolean isNewerThan(SignaturePacket value) {
		// An empty primary is never newer, and a non-empty one is always newer than an empty
		// value.
		if (PacketUtil.isEmpty(signature)) {
			return false;
		}
		
		if (PacketUtil.isEmpty(value)) {
			return true;
		}
		
		return signature.getSignatureTime() > value.getSignatureTime();
	}
	
	public void collectSignatures(Vector packets) {
		if (!PacketUtil.isEmpty(signature)) {
			packets.add(signature);
		}
		
		for (int x = 0; x < otherSignatures.size(); x++) {
			packets.add(otherSignatures.get(x));
		}
	}
	
	public void collectAllPackets(Vector packets) {
		if (!PacketUtil.isEmpty(signature)) {
			signature.collectPackets(packets);
		}
		
		for (int x = 0; x < otherSignatures.size(); x++) {
			((SignaturePacket) otherSignatures.get(x)).collectPackets(packets);
		}
	}
	
	public void verifySignature(KeyPacket key) {
		// States 2 and 4 are final, so repeated calls do nothing.
		if (verificationState == 2 || verificationState == 4) {
			return;
		}
		
		if (PacketUtil.isEmpty(signature)) {
			verificationState = 4;
		} else if (signature.verify(key, userId)) {
			verificationState = 2;
		} else {
			// A failed check throws and leaves the state unchanged.
			throw new ProtocolException(119, "UserId signature is not valid.");
		}
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		UserIdPacket result = new UserIdPacket();
		
		result.setUserId(userId);
		// The new packet's primary is still empty, so setSignature always copies this one along
		// with its state.
		result.setSignature(signature, verificationState);
		for (int x = 0; x < otherSignatures.size(); x++) {
			SignaturePacket copy = new SignaturePacket();
			SignaturePacket value = (SignaturePacket) otherSignatures.get(x);
			copy.setData(value.getData(), value.getDataLength());
			result.otherSignatures.add(copy);
		}
		
		result.signatureTypes.assign(signatureTypes.getBytes(), signatureTypes.length());
		for (int x = 0; x < notations.size(); x++) {
			result.notations.add(notations.getName(x), notations.getValue(x));
		}
		
		result.trustData.assign(trustData.getBytes(), trustData.length());
		
		return result;
	}
}
