package FenvoZa;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HexFormat;
import java.util.Vector;
import org.bouncycastle.openpgp.*;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.*;
import org.junit.jupiter.api.Test;

// pgp-symmetric.gpg: printf 'Hello from gpg symmetric.\n' | gpg --symmetric --cipher-algo AES128 --compress-algo none
//   --s2k-count 65536 (passphrase "correct horse"); pgp-key.pgp: gpg --export --export-options export-minimal of an
//   ed25519 key "Alice <alice@example.org>" after addrevoker 0BC1EED47A511891125901FAD0E3C577295D59AF (gnupg 2.2.40).
class PgpJobsTest
{
	/**
	 * Resources are read from the classpath root; a missing one leaves in null, and the test fails
	 * there.
	 */
	static byte[] resource(String name) throws Exception
	{
		try (InputStream in = PgpJobsTest.class.getResourceAsStream("/" + name))
		{
			return in.readAllBytes();
		}
	}

	// BouncyCastle decrypts the data packet with the session key (checking the prefix and the MDC or AEAD tags)
	static String decryptData(byte[] file, int alg, byte[] key) throws Exception
	{
		// Only the first object is cast: the file must begin with its encrypted-data list,
		// session-key packets included.
		PGPEncryptedDataList list = (PGPEncryptedDataList) new BcPGPObjectFactory(file).nextObject();
		// The session key is given directly, so no password is tried here; a wrong key fails only
		// in this decryption.
		InputStream in = list.extractSessionKeyEncryptedData()
			.getDataStream(new BcSessionKeyDataDecryptorFactory(new PGPSessionKey(alg, key)));
		PGPLiteralData literal = (PGPLiteralData) new BcPGPObjectFactory(in).nextObject();
		return new String(literal.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	void gpgSymmetricFileDecryptsWithTheSessionKeyOfItsPassword() throws Exception
	{
		byte[] file = resource("pgp-symmetric.gpg");
		PgpSymmetricSessionKeyPacket p = new PgpSymmetricSessionKeyPacket();
		// decode returns the offset just past the packet, which later bounds the bytes encode must
		// reproduce.
		int end = p.decode(file, 0);
		assertEquals(3, p.getTagTypeID());
		assertEquals(4, p.getVersion());
		// 7 is AES-128 in OpenPGP, matching --cipher-algo AES128 in the header comment.
		assertEquals(7, p.getSymmetricAlgorithm());
		// No encrypted session key: the key derived from the password is the session key itself.
		assertEquals(0, p.getEncryptedSessionKeyLength());
		// encode must give back the exact bytes read, header included.
		assertArrayEquals(Arrays.copyOf(file, end), p.encode());
		assertTrue(p.toString().contains("Iterated and salted, hash 2, count 65536"));
		Packet key = new Packet();
		p.decryptSessionKey("correct horse", key);
		// AES-128 takes a 16-byte key.
		assertEquals(16, key.length());
		assertEquals("Hello from gpg symmetric.\n", decryptData(file, 7, key.getBytes()));
		// With no encrypted session key there is nothing to check a password against, so a wrong
		// one yields a wrong key, not an exception; only decryption shows it.
		p.decryptSessionKey("wrong horse", key);
		assertThrows(Exception.class, () -> decryptData(file, 7, key.getBytes()));
	}

	@Test
	void v6SessionKeyOfABouncyCastleMessageDecryptsIt() throws Exception
	{
		// Algorithm 9 is AES-256; setWithAEAD(2, 6) picks AEAD 2 (OCB) and chunk-size octet 6,
		// that is 2^(6+6) = 4096-byte chunks.
		byte[] msg = encrypt(new BcPGPDataEncryptorBuilder(9).setWithAEAD(2, 6).setUseV6AEAD(), "six pw");
		PgpSymmetricSessionKeyPacket p = new PgpSymmetricSessionKeyPacket();
		int end = p.decode(msg, 0);
		assertEquals(6, p.getVersion());
		assertEquals(2, p.getAeadAlgorithm());
		assertArrayEquals(Arrays.copyOf(msg, end), p.encode());
		Packet key = new Packet();
		p.decryptSessionKey("six pw", key);
		assertEquals("six", decryptData(msg, 9, key.getBytes()));
		// A v6 packet's session key is AEAD-encrypted, so a wrong password fails its tag check at
		// once.
		ProtocolException e = assertThrows(ProtocolException.class, () -> p.decryptSessionKey("bad", new Packet()));
		assertEquals(130, e.getCode());

		// A packet built from scratch must encode whatever decryptSessionKey settles on, so a
		// reader decoding it derives the same key.
		PgpSymmetricSessionKeyPacket made = new PgpSymmetricSessionKeyPacket(), read = new PgpSymmetricSessionKeyPacket();
		made.setSymmetricAlgorithm((byte) 9);
		made.setAeadAlgorithm((byte) 3);
		Packet k1 = new Packet(), k2 = new Packet();
		made.decryptSessionKey("pw", k1);
		read.decode(made.encode(), 0);
		read.decryptSessionKey("pw", k2);
		assertArrayEquals(k1.getBytes(), k2.getBytes());
	}

	// "six" encrypted by BouncyCastle, with a session-key packet for each password
	static byte[] encrypt(BcPGPDataEncryptorBuilder cipher, String... passwords) throws Exception
	{
		ByteArrayOutputStream msg = new ByteArrayOutputStream();
		PGPEncryptedDataGenerator g = new PGPEncryptedDataGenerator(cipher);
		for (String pw : passwords)
			g.addMethod(new BcPBEKeyEncryptionMethodGenerator(pw.toCharArray()));
		// Passing a buffer makes the generator write the data in partial-length chunks rather than
		// one sized packet.
		try (OutputStream enc = g.open(msg, new byte[256]);
			OutputStream lit = new PGPLiteralDataGenerator().open(enc, 'b', "", 3, new Date()))
		{
			lit.write("six".getBytes());
		}
		return msg.toByteArray();
	}

	@Test
	void v4EncryptedSessionKeyIsDecryptedInCfb() throws Exception
	{
		// Two passwords share one session key, so each of their packets must carry it encrypted;
		// decode below reads only the first, for "one".
		byte[] msg = encrypt(new BcPGPDataEncryptorBuilder(9).setWithIntegrityPacket(true), "one", "two");
		PgpSymmetricSessionKeyPacket p = new PgpSymmetricSessionKeyPacket();
		p.decode(msg, 0);
		assertTrue(p.getEncryptedSessionKeyLength() > 0);
		Packet key = new Packet();
		p.decryptSessionKey("one", key);
		assertEquals(9, p.getSymmetricAlgorithm());
		assertEquals("six", decryptData(msg, 9, key.getBytes()));
	}

	@Test
	void unsupportedVersionIsRefused()
	{
		PgpSymmetricSessionKeyPacket p = new PgpSymmetricSessionKeyPacket();
		// decode accepts the version-7 body; only getVersion refuses it.
		p.decode(new byte[] { (byte) 0xC3, 2, 7, 7 }, 0);
		assertEquals(108, assertThrows(ProtocolException.class, p::getVersion).getCode());
	}

	@Test
	void gpgKeyPacketUserIdAndDirectKeySignature() throws Exception
	{
		byte[] file = resource("pgp-key.pgp");
		KeyPacket key = new KeyPacket();
		int end = key.decode(file, 0);
		assertEquals(22, key.getAlgorithm());
		// The key reports milliseconds and the signature at 145 seconds: the same instant,
		// differing by a factor of 1000.
		assertEquals(1796922292000L, key.getCreationTime());
		// Key bytes begin after a two-byte header, the version, the four-byte creation time and
		// the algorithm: 2 + 1 + 4 + 1 = 8.
		assertArrayEquals(Arrays.copyOfRange(file, 8, end), key.getKeyBytes());
		assertArrayEquals(Arrays.copyOf(file, end), key.encode());
		KeySignature direct = new KeySignature();
		UserIdData uid = new UserIdData();
		SignaturePacket self = new SignaturePacket();
		// The innermost decode runs first; each returns the next offset, and the last must end at
		// file.length, so the file holds just these four packets.
		assertEquals(file.length, self.decode(file, uid.decode(file, direct.decode(file, end))));

		DirectKeySignatureHolder holder = new DirectKeySignatureHolder(direct);
		holder.verify(key);
		UserIdPacket user = new UserIdPacket();
		user.setUserId(uid);
		user.setSignature(self, 1);
		assertEquals("Alice <alice@example.org>", user.getUserIdText());
		assertEquals(4, user.getSignatureVersion());
		assertEquals(1796922292, user.getCreationTime());
		user.verifySignature(key);
		PacketBuffer flags = new PacketBuffer();
		user.writeKeyFlags(flags);
		// Subpacket length 2 covers the type byte 27 and one flags byte.
		assertArrayEquals(new byte[] { 2, 27, 3 }, flags.getBytes());

		Vector packets = new Vector();
		direct.collectPackets(packets);
		// The fourth collected subpacket is the designated revoker.
		PgpPublicKeyPacket revoker = (PgpPublicKeyPacket) packets.get(3);
		assertEquals(0x80, revoker.getKeyClass());
		assertEquals(22, revoker.getPublicKeyAlgorithm());
		assertEquals("0BC1EED47A511891125901FAD0E3C577295D59AF",
			HexFormat.of().withUpperCase().formatHex(revoker.getFingerprint()));

		UserIdData other = new UserIdData();
		other.setData("Mallory".getBytes(), 7);
		user.setUserId(other);
		// The self-signature covers the user id, so swapping it must fail verification.
		assertEquals(119, assertThrows(ProtocolException.class, () -> user.verifySignature(key)).getCode());
	}

	@Test
	void eachSubpacketTypeRoundTrips()
	{
		PgpPacket[] subs = { new LevelAmount(), new DefaultBlockSettings(), new ByteVectorElement(), new PgpPublicKeyPacket(),
			new FlagAttribute(), new Defaults2(), new DefaultProfile(), new ConnectionPoolConfig(), new TypeDescriptor26(),
			new ExportLimitRule(), new TypeTwoFunction(),
			new AeadAlgorithmsExtension() };
		String[] hex = { "0305013c", "050900015180", "050b09080702", "170c80160bc1eed47a511891125901fad0e3c577295d59af",
			"1214800000000004000574657374" + "68656c6c6f", "021780", "0818686b703a2f2f6b", "021901",
			"081a68747470733a2f", "029b03",
			"041c416c69", "03220203" };
		for (int i = 0; i < subs.length; i++)
		{
			byte[] bytes = HexFormat.of().parseHex(hex[i]);
			assertEquals(bytes.length, subs[i].decode(bytes, 0));
			// The type is the second byte with bit 7 masked off, since that bit marks a critical
			// subpacket.
			assertTrue(subs[i].toString().startsWith("Subpacket " + (bytes[1] & 127)), subs[i].toString());
			assertArrayEquals(bytes, subs[i].encode(), hex[i]);
		}
		assertEquals(60, ((LevelAmount) subs[0]).getAmount());
		assertEquals(86400, ((DefaultBlockSettings) subs[1]).getTimeSeconds());
		assertEquals(111, assertThrows(ProtocolException.class, ((DefaultBlockSettings) subs[1])::getBytes).getCode());
		FlagAttribute notation = (FlagAttribute) subs[4];
		assertEquals(0x80000000, notation.getFlags());
		assertEquals("test=hello", notation.getName() + "=" + notation.getValue());
		assertEquals("hkp://k", ((DefaultProfile) subs[6]).getString());
		assertTrue(((ConnectionPoolConfig) subs[7]).getBool());
		// This is the only case whose type byte has bit 7 set.
		assertTrue(subs[9].isCritical());
		assertTrue(subs[11].toString().endsWith("Preferred AEAD algorithms: OCB, GCM"));
		ExportLimitRule flags = new ExportLimitRule();
		flags.setBytes(new byte[] { 1 }, 1);
		// Length 2 is one flags byte plus the type byte.
		assertArrayEquals(new byte[] { 2, 27, 1 }, flags.encode());
		// A declared length of 5 with only 3 bytes present must be refused.
		assertThrows(ProtocolException.class, () -> new LevelAmount().decode(new byte[] { 5, 5, 1 }, 0));
	}
}
