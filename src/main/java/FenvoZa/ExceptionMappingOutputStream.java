package FenvoZa;

import java.io.IOException;
import java.io.OutputStream;

/** An OutputStream whose work may fail with any exception, handed on as an IOException. */
public abstract class ExceptionMappingOutputStream extends OutputStream {
   @Override
   public void write(int b) throws IOException {
      write(new byte[] { (byte) b }, 0, 1);
   }

   protected IOException toIOException(Exception e) {
      return e instanceof IOException ? (IOException) e : new IOException(Settings.getMessage(e), e);
   }
}
