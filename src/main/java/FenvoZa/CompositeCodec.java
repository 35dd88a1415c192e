/*
 * Writes and reads a value of three primitive fields tagged with type code 48, in the same field
 * order both ways.
 */
package FenvoZa;

class CompositeCodec extends ValueBase {

	PrimitiveField lengthField = new PrimitiveField();

	PrimitiveField typeField = new PrimitiveField();

	PrimitiveField flagsField = new PrimitiveField();

	public CompositeCodec() {
		typeCode = 48;
	}

	@Override
	public void encode(ByteWriter sink) throws ProtocolException {
		// Fields go to a scratch writer first so that wrapWithType can wrap all of their bytes
		// before they reach the sink.
		ByteWriter temp = new ByteWriter();

		lengthField.encode(temp);
		typeField.encode(temp);
		flagsField.encode(temp);

		temp.wrapWithType(typeCode);

		sink.write(temp.toByteArray());
	}

	@Override
	protected int decode(byte[] buffer, int offset) {

		offset = lengthField.read(buffer, offset);

		// An incomplete field returns the offset reached so far, leaving later fields and the
		// trailer unread.
		if (!lengthField.complete) {

			return offset;
		}

		offset = typeField.read(buffer, offset);

		if (!typeField.complete) {

			return offset;
		}

		offset = flagsField.read(buffer, offset);

		if (!flagsField.complete) {

			return offset;
		}

		offset = readTrailer(buffer, offset);

		return offset;
	}
}
