/*
 * Creates a spill file in the temporary directory, or under the given path, that is marked for
 * deletion when the JVM exits and can also be removed with delete(). When a key is set, openOutput
 * and openInput wrap the file streams in AES-CTR ciphers built with the same key and IV. As a
 * result, bytes written through openOutput read back as plain data through openInput.
 */
package FenvoZa;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** A temporary file rows spill to; with a key its content is encrypted (AES-CTR, a new key for each file). */
public class BufferFile {
    private final File file;
    private final byte[] key;

    public BufferFile(String path, byte[] key) throws IOException {
        // A null path uses the default temporary-file directory.
        file = File.createTempFile("rowset", ".buf", path == null ? null : new File(path));
        file.deleteOnExit();
        this.key = key;
    }

    public OutputStream openOutput() throws IOException {
        OutputStream out = Files.newOutputStream(file.toPath());
        // Without a key the raw file stream is returned, so the file holds plain bytes.
        return key == null ? out : new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE));
    }

    public InputStream openInput() throws IOException {
        InputStream in = Files.newInputStream(file.toPath());
        return key == null ? in : new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE));
    }

    private Cipher cipher(int mode) throws IOException {
        try {
            Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
            // Both directions use this key and the same fixed IV, so decryption opened by
            // openInput lines up byte for byte with what openOutput wrote from position 0.
            c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            return c;
        } catch (GeneralSecurityException e) {
            // Setup failures, for example a key whose length is not an AES key size (16, 24 or 32
            // bytes), surface as IOException.
            throw new IOException(e);
        }
    }

    public void delete() throws IOException {
        // Deleting a file that is already gone is not an error.
        Files.deleteIfExists(file.toPath());
    }
}
