package FenvoZa;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class CipherJobsTest
{
	/**
	 * The leading "1" keeps leading zero digits, which BigInteger would drop, and the first byte,
	 * which holds that 1, is then cut off. For example "00ff" becomes 0x100ff, the bytes 01 00 ff,
	 * and the result 00 ff. The string needs an even number of digits.
	 */
	static byte[] hex(String h)
	{
		byte[] b = new BigInteger("1" + h, 16).toByteArray();
		return java.util.Arrays.copyOfRange(b, 1, b.length);
	}

	static byte[] cat(byte[] a, byte[] b)
	{
		byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	@Test
	void teaBlockMatchesVectorAndDecrypts() throws Exception
	{
		BlockCipherStream tea = new BlockCipherStream(hex("00112233445566778899aabbccddeeff"), null, 2, 1, 32, 0, 64);
		byte[] c = tea.transform(hex("0123456789abcdef"), 0, 8, true);
		assertArrayEquals(hex("126c6b92c0653a3e"), c);
		// init(false) switches the same instance to decrypting with the key it already holds.
		tea.init(false);
		assertArrayEquals(hex("0123456789abcdef"), tea.transform(c, 0, 8, true));
	}

	@Test
	void tripleDesAgreesWithJdkDesedeAndDecrypts() throws Exception
	{
		// The three 8-byte keys all differ, so the triple pass cannot collapse to a single DES
		// pass. The message is exactly two blocks because NoPadding takes only whole blocks.
		byte[] key = hex("0123456789abcdef23456789abcdef01456789abcdef0123"), iv = hex("1234567890abcdef");
		byte[] plain = "sixteen byte msg".getBytes();
		Cipher jdk = Cipher.getInstance("DESede/CBC/NoPadding");
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
		TripleDesEngine des = new TripleDesEngine(key, iv, 1, 1, 64);
		byte[] c = des.transform(plain, 0, 16, true);
		// The JDK cipher in CBC mode is the reference, so equal bytes show the same key order and
		// the same chaining.
		assertArrayEquals(jdk.doFinal(plain), c);
		des.init(false);
		assertArrayEquals(plain, des.transform(c, 0, 16, true));
	}

	@Test
	void aesTransformFromCipherConfigRoundTrips() throws Exception
	{
		CipherConfig aes = new CipherConfig();
		byte[] key = hex("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f"), iv = new byte[16];
		byte[] plain = cat(hex("00112233445566778899aabbccddeeff"), "then a 2nd block".getBytes());
		CipherTransform enc = aes.createEncryptor(key, iv);
		// Splitting at 20 puts a call boundary inside the second block. The two outputs together
		// must still be the 32 bytes that decrypt back.
		byte[] c = cat(enc.transform(plain, 0, 20, false), enc.transform(plain, 20, 12, true));
		// With an all-zero IV the first CBC block is just the first plain block encrypted alone,
		// so it must equal the single-block result for this key.
		assertArrayEquals(hex("8ea2b7ca516745bfeafc49904b496089"), java.util.Arrays.copyOf(c, 16));
		assertArrayEquals(plain, aes.createDecryptor(key, iv).transform(c, 0, 32, true));
		// A generated key keeps the 32-byte size.
		aes.initKey();
		assertEquals(32, aes.getKey().length);
	}

	@Test
	void teaProviderRoundTrips() throws Exception
	{
		BlockCipher64Provider p = new BlockCipher64Provider();
		// A random key and IV give no fixed vector, so only a changed ciphertext and a full round
		// trip are checked.
		byte[] key = RandomBytes.next(16), iv = RandomBytes.next(8), plain = "sixteen byte msg".getBytes();
		byte[] c = p.createEncryptor(key, iv).transform(plain, 0, 16, true);
		assertFalse(java.util.Arrays.equals(plain, c));
		assertArrayEquals(plain, p.createDecryptor(key, iv).transform(c, 0, 16, true));
	}

	@Test
	void mgf1MatchesPublishedVectors() throws Exception
	{
		DigestKdfGenerator mgf = new DigestKdfGenerator();
		// 50 bytes is more than one 32-byte SHA-256 output, so a second counter block is used and
		// cut to 18 bytes.
		assertArrayEquals(hex("1ac9075cd4"), mgf.generateBytes("foo".getBytes(), 5));
		mgf.setDigestName("SHA256");
		assertArrayEquals(hex("382576a7841021cc28fc4c0948753fb8312090cea942ea4c4e735d10dc724b15"
			+ "5f9f6069f289d61daca0cb814502ef04eae1"),
			mgf.generateBytes("bar".getBytes(), 50));
	}

	@Test
	void tls12PrfMatchesPublishedVectors() throws Exception
	{
		// The seed is the label followed by the random bytes. 64 bytes take two HMAC-SHA256
		// rounds, and with SHA-384 one 48-byte round plus 16 bytes of the next.
		byte[] out = TlsPrf.hmacSha256Prf(hex("9bbe436ba940f017b17652849a71db35"),
			cat("test label".getBytes(), hex("a0ba9f936cda311827a6f796ffd5198c")), 64);
		assertArrayEquals(hex("e3f229ba727be17b8d122620557cd453c2aab21d07c3d495329b52d4e61edb5a"
			+ "6b301791e90d35c9c9a46b4e14baf9af0fa022f7077def17abfd3797c0564bab"), out);
		out = TlsPrf.hmacSha384Prf(hex("b80b733d6ceefcdc71566ea48e5567df"),
			cat("test label".getBytes(), hex("cd665cf6a8447dd6ff8b27555edb7465")), 64);
		assertArrayEquals(hex("7b0c18e9ced410ed1804f2cfa34a336a1c14dffb4900bb5fd7942107e81c83cd"
			+ "e9ca0faa60be9fe34f82b1233c9146a0e534cb400fed2700884f9dc236f80edd"), out);
	}

	@Test
	void ecdheSidesReachOneSecret() throws Exception
	{
		for (int group : new int[] { 23, 29 })
		{
			EcKeyExchange a = new EcKeyExchange(), b = new EcKeyExchange();
			a.setNamedCurve(group, true);
			b.setNamedCurve(group, true);
			a.initialize(0);
			b.initialize(0);
			// Each side takes the other's public point before computing. computeSecret runs twice
			// on a, so it must give the same bytes each time.
			a.setSecret(b.getPublicPoint());
			b.setSecret(a.getPublicPoint());
			assertEquals(32, a.computeSecret().length);
			assertArrayEquals(a.computeSecret(), b.computeSecret());
			assertArrayEquals(a.getSharedSecret(), b.getSharedSecret());
		}
	}

	@Test
	void mlKemClientAndServerReachOneSecret() throws Exception
	{
		MlKemKeyExchange client = new MlKemKeyExchange(), server = new MlKemKeyExchange();
		client.setGroup(0x201);
		server.setGroup(0x201);
		client.generateKeyPair();
		// The client's first encapsulate output is the server's peer key, so generateKeyPair must
		// come first. The server's output is the ciphertext the client then takes.
		server.setPeerKey(client.encapsulate());
		byte[] ct = server.encapsulate();
		assertEquals(1088, ct.length);
		client.setPeerKey(ct);
		assertArrayEquals(server.getKeyMaterial(), client.getKeyMaterial());
		assertArrayEquals(client.getKeyMaterial(), client.getSharedSecret());
		assertArrayEquals(client.getSharedSecret(), server.getSharedSecret());
	}

	@Test
	void paddingSettingsAreKept() throws Exception
	{
		CryptoPaddingHandler h = new CryptoPaddingHandler(null, null);
		h.setPaddingAlgorithm("OAEP");
		h.setRequirePadding(true);
		// "name=value" sets a setting and the bare name reads it back. Booleans read back as
		// "True" or "False".
		h.config("OAEPMGF1HashAlgorithm=SHA256");
		h.config("UseCryptoAPI=true");
		assertEquals("True", h.config("RequireOAEP"));
		assertEquals("False", h.config("UsePSS"));
		assertEquals("SHA256", h.config("OAEPMGF1HashAlgorithm"));
		assertEquals("True", h.config("UseCryptoAPI"));
	}

	@Test
	void illegalKeySizeIsRefused()
	{
		CryptoException e = assertThrows(CryptoException.class, () -> new CipherConfig().setKey(new byte[20]));
		assertEquals("Specified key is not a valid size for this algorithm.", e.getMessage());
		assertThrows(CryptoException.class, () -> new BlockCipher64Provider().setKey(new byte[24]));
	}

	@Test
	void wrongKeyGivesBadPadding() throws Exception
	{
		CipherConfig aes = new CipherConfig();
		// A 5-byte input comes out as one full 16-byte block. Decrypting with a different key
		// leaves bytes whose padding check fails.
		aes.padding = 2;
		byte[] c = aes.createEncryptor(new byte[16], new byte[16]).transform(new byte[5], 0, 5, true);
		assertEquals(16, c.length);
		CryptoException e = assertThrows(CryptoException.class,
			() -> aes.createDecryptor(new byte[24], new byte[16]).transform(c, 0, 16, true));
		assertTrue(e.getMessage().startsWith("Padding is invalid"));
	}

	@Test
	void unknownGroupsAndNullSeedAreRefused()
	{
		// An unlisted curve id, an unknown group and a null seed each throw rather than return.
		assertThrows(ProtocolException.class, () -> EcKeyExchange.fromTlsCurveId(26));
		assertThrows(ProtocolException.class, () -> new MlKemKeyExchange().setGroup(0x300));
		assertThrows(ArgumentNullException.class, () -> new DigestKdfGenerator().generateBytes(null, 4));
	}
}
