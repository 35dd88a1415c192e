package FenvoZa;

import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.CoderResult;

/**
 * Decodes bytes written in pieces of any size (a character may be split between pieces) and writes the text to a
 * Writer.
 */
public class CharsetDecodingWriter {
   private final CharsetDecoder decoder;
   private final Writer target;
   private ByteBuffer in;
   private final CharBuffer out;

   /** onMalformed: what to do with bytes that are not in the charset; null reports them as an error. */
   public CharsetDecodingWriter(int bufferSize, String charset, CodingErrorAction onMalformed, Writer target) {
      CodingErrorAction action = onMalformed == null ? CodingErrorAction.REPORT : onMalformed;
      this.decoder = java.nio.charset.Charset.forName(charset).newDecoder().onMalformedInput(action)
         .onUnmappableCharacter(action);
      this.target = target;
      this.in = ByteBuffer.allocate(Math.max(bufferSize, 16));
      this.out = CharBuffer.allocate(Math.max(bufferSize, 16));
   }

   public void write(byte[] bytes, int offset, int length) throws Exception {
      if (this.in.remaining() < length) {
         ByteBuffer bigger = ByteBuffer.allocate(this.in.position() + length);
         this.in.flip();
         this.in = bigger.put(this.in);
      }
      this.in.put(bytes, offset, length);
      decode(false);
   }

   /** Ends the input: an incomplete character left over is an error. Closes the target when asked to. */
   public void finish(boolean closeTarget) throws Exception {
      decode(true);
      for (CoderResult r = this.decoder.flush(this.out); ; r = this.decoder.flush(this.out)) {
         drain();
         if (r.isUnderflow()) break;
      }
      if (closeTarget) this.target.close();
   }

   private void decode(boolean end) throws Exception {
      this.in.flip();
      for (; ; ) {
         CoderResult r = this.decoder.decode(this.in, this.out, end);
         if (r.isError()) throw new CharacterCodingException();
         drain();
         if (r.isUnderflow()) break;
      }
      this.in.compact();
   }

   private void drain() throws Exception {
      this.target.write(this.out.array(), 0, this.out.position());
      this.out.clear();
   }
}
