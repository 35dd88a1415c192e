package FenvoZa;

/** Takes the bytes a TextEncoder produces. */
public interface ByteConsumer {
   void writeBytes(byte[] values, int offset, int length) throws Exception;
}
