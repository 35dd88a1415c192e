/*
 * Encodes a whole text in one call and passes the bytes to the consumer through a reused buffer of
 * at least 16 bytes. The buffer is emptied whenever a step leaves bytes in it. encode resets the
 * encoder first, so one instance can serve several texts in turn.
 */
package FenvoZa;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

/** Encodes text in a character set and hands the bytes, a buffer at a time, to a ByteConsumer. */
public class TextEncoder {
   private final CharsetEncoder encoder;
   private final ByteBuffer out;
   private final ByteConsumer consumer;

   public TextEncoder(int bufferSize, Charset charset, ByteConsumer consumer) {
      this.encoder = charset.newEncoder();
      this.out = ByteBuffer.allocate(Math.max(bufferSize, 16));
      this.consumer = consumer;
   }

   public void encode(CharSequence text) throws Exception {
      CharBuffer in = CharBuffer.wrap(text);
      this.encoder.reset();
      for (boolean end = false; ; ) {
         // Encodes the whole input with endOfInput set, then, once input is used up, flushes
         // whatever state the encoder still holds.
         CoderResult r = end ? this.encoder.flush(this.out) : this.encoder.encode(in, this.out, true);
         if (r.isError()) {
            // A newEncoder reports malformed or unmappable input rather than replacing it, so such
            // text throws.
            throw new CharacterCodingException();
         }
         // Emptying the buffer after every step gives an overflowed encode room to go on.
         if (r.isOverflow() || this.out.position() > 0) {
            this.consumer.writeBytes(this.out.array(), 0, this.out.position());
            this.out.clear();
         }
         // Underflow from encode means all input is consumed, so the loop moves on to flush;
         // underflow from flush ends the call.
         if (r.isUnderflow()) {
            if (end) return;
            end = true;
         }
      }
   }
}
