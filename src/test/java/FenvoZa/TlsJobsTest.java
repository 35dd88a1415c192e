package FenvoZa;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TlsJobsTest
{
	@TempDir
	static File dir;
	static File p12;
	static KeyStore keys;

	/** keytool makes "ca" and "leaf" (CN=localhost, issued by ca) in one PKCS#12 file. */
	@BeforeAll
	static void makeStore() throws Exception
	{
		p12 = new File(dir, "store.p12");
		keytool("-genkeypair", "-alias", "ca", "-dname", "CN=Scratch CA, O=Verify", "-ext", "bc:c");
		keytool("-genkeypair", "-alias", "leaf", "-dname", "CN=localhost");
		keytool("-certreq", "-alias", "leaf", "-file", new File(dir, "leaf.csr").getPath());
		keytool("-gencert", "-alias", "ca", "-infile", new File(dir, "leaf.csr").getPath(), "-outfile",
			new File(dir, "leaf.crt").getPath());
		keytool("-importcert", "-alias", "leaf", "-file", new File(dir, "leaf.crt").getPath());
		keys = KeyStore.getInstance("PKCS12");
		keys.load(Files.newInputStream(p12.toPath()), "secret".toCharArray());
	}

	static void keytool(String... args) throws Exception
	{
		ProcessBuilder pb = new ProcessBuilder("keytool", "-keystore", p12.getPath(), "-storetype", "PKCS12", "-storepass",
			"secret", "-keypass", "secret", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "30", "-noprompt")
			.redirectErrorStream(true);
		pb.command().addAll(1, java.util.Arrays.asList(args));
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
	}

	static byte[] bytes(String hex)
	{
		return java.util.HexFormat.of().parseHex(hex);
	}

	static String hex(byte[] b)
	{
		return java.util.HexFormat.of().formatHex(b);
	}

	static final String SERVER_HELLO = "0303" + "11".repeat(32) + "00" + "1301" + "00" + "002e" + "002b00020304"
		+ "00330024001d0020" + "5a".repeat(32);

	@Test
	void serverHelloWithSupportedVersionsAndKeyShareRoundTrips()
	{
		byte[] raw = bytes(SERVER_HELLO);
		ProtocolRecord hello = new ProtocolRecord();
		int[] offset = { 0 };
		hello.parse(raw, offset);
		assertEquals(raw.length, offset[0]);
		assertEquals(0x0303, hello.version);
		assertEquals(0x1301, hello.cipherSuite);
		assertEquals(0x0304, hello.getSelectedVersion());
		assertEquals(29, hello.getKeyShare().index);
		assertArrayEquals(bytes("5a".repeat(32)), hello.getKeyShare().buffer);
		assertEquals(-1, hello.getSelectedIdentity());
		assertArrayEquals(raw, hello.toBytes());

		ProtocolRecord built = new ProtocolRecord();
		built.version = 0x0303;
		built.random = bytes("11".repeat(32));
		built.cipherSuite = 0x1301;
		TlsExtension version = new TlsExtension(), share = new TlsExtension();
		version.setSelectedVersion(0x0304);
		share.setKeyShare(29, bytes("5a".repeat(32)));
		built.extras.add(version);
		built.extras.add(share);
		assertArrayEquals(raw, built.toBytes());
	}

	@Test
	void truncatedServerHelloFails()
	{
		assertThrows(ProtocolException.class,
			() -> new ProtocolRecord().parse(bytes(SERVER_HELLO.substring(0, 120)), new int[1]));
	}

	/** A JDK SSLServerSocket on 127.0.0.1 with the leaf certificate that echoes one line. */
	static SSLServerSocket echoServer() throws Exception
	{
		KeyStore leafOnly = KeyStore.getInstance("PKCS12");
		leafOnly.load(Files.newInputStream(p12.toPath()), "secret".toCharArray());
		leafOnly.deleteEntry("ca");
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(leafOnly, "secret".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		SSLServerSocket server = (SSLServerSocket) ctx.getServerSocketFactory()
			.createServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try (Socket s = server.accept())
			{
				String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
				s.getOutputStream().write(("echo " + line + "\n").getBytes());
				s.getOutputStream().flush();
				s.getInputStream().read();
			}
			catch (Exception e)
			{
				// the untrusted client drops the connection
			}
		});
		t.setDaemon(true);
		t.start();
		return server;
	}

	@Test
	void sslConnectionSendsAndReceivesALine() throws Exception
	{
		CertificateStore store = new CertificateStore();
		store.load(3, Files.readAllBytes(p12.toPath()), "secret");
		String caPem = store.getCertificateChain("CN=Scratch CA, O=Verify")[0].pem;
		BlockingQueue<String> received = new LinkedBlockingQueue<String>(), written = new LinkedBlockingQueue<String>();
		SslEventListener listener = new SslEventListener()
		{
			public void onDataReceived(byte[] data, int offset, int length) { received.add(new String(data, offset, length)); }
			public void onDataWritten(byte[] data, int offset, int length) { written.add(new String(data, offset, length)); }
		};
		try (SSLServerSocket server = echoServer();
			Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort()))
		{
			SslConnection ssl = new SslConnection(listener, socket);
			ssl.setVerifyPeer(true);
			ssl.config("SSLCACerts=" + caPem);
			ssl.connect();
			ssl.sendPacket("hello\n".getBytes(), 0, 6);
			assertEquals("hello\n", written.poll(10, TimeUnit.SECONDS));
			assertEquals("echo hello\n", received.poll(10, TimeUnit.SECONDS));
			assertNotEquals("", ssl.config("CheckTrustedAuthType"));
		}
	}

	/** Verification off: a listener that rejects a trusted certificate stops the handshake. */
	@Test
	void listenerRejectionStopsTheHandshake() throws Exception
	{
		CertificateStore store = new CertificateStore();
		store.load(3, Files.readAllBytes(p12.toPath()), "secret");
		SslEventListener listener = new SslEventListener()
		{
			public void verifyCertificate(byte[] cert, String subjectCN, String issuerCN, String subjectOU, boolean[] accept)
			{
				accept[0] = false;
			}
		};
		try (SSLServerSocket server = echoServer();
			Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort()))
		{
			SslConnection ssl = new SslConnection(listener, socket);
			ssl.config("SSLCACerts=" + store.getCertificateChain("CN=Scratch CA, O=Verify")[0].pem);
			assertEquals(280, assertThrows(SslException.class, ssl::connect).getCode());
		}
	}

	/** Verification on and HostName set: a CA-signed certificate for another host is refused. */
	@Test
	void certificateForAnotherHostIsRefused() throws Exception
	{
		CertificateStore store = new CertificateStore();
		store.load(3, Files.readAllBytes(p12.toPath()), "secret");
		String caPem = store.getCertificateChain("CN=Scratch CA, O=Verify")[0].pem;
		for (String host : new String[] { "localhost", "other.example" })
			try (SSLServerSocket server = echoServer();
				Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort()))
			{
				SslConnection ssl = new SslConnection(null, socket);
				ssl.setVerifyPeer(true);
				ssl.config("SSLCACerts=" + caPem);
				ssl.config("HostName=" + host);
				if (host.equals("localhost"))
					ssl.connect();
				else
					assertThrows(SslException.class, ssl::connect);
			}
	}

	@Test
	void untrustedPeerFailsWithSslException() throws Exception
	{
		String[] seen = new String[1];
		SslEventListener listener = new SslEventListener()
		{
			public void verifyCertificate(byte[] cert, String subjectCN, String issuerCN, String subjectOU, boolean[] accept)
			{
				seen[0] = subjectCN + " " + accept[0];
			}
		};
		try (SSLServerSocket server = echoServer();
			Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort()))
		{
			SslConnection ssl = new SslConnection(listener, socket);
			ssl.setVerifyPeer(true);
			SslException e = assertThrows(SslException.class, ssl::connect);
			assertEquals(280, e.getCode());
			assertEquals("localhost false", seen[0]);
		}
	}

	@Test
	void storeFromKeytoolPkcs12FindsCertificatesAndExportsPem() throws Exception
	{
		X509Certificate leaf = (X509Certificate) keys.getCertificate("leaf"),
			ca = (X509Certificate) keys.getCertificate("ca");
		CertificateStore store = new CertificateStore();
		store.load(3, Files.readAllBytes(p12.toPath()), "secret");
		String sha1 = hex(MessageDigest.getInstance("SHA-1").digest(leaf.getEncoded()));

		KeyInfo byThumbprint = store.getKeyInfo(sha1.toUpperCase());
		assertEquals("CN=localhost", byThumbprint.alias);
		assertArrayEquals(leaf.getEncoded(), byThumbprint.getEncoded());
		assertEquals("V3", byThumbprint.certificateVersion);

		KeyInfo byAlias = store.getKeyInfo("CN=localhost", (byte[]) null);
		assertEquals(sha1, hex(byAlias.sha1));
		assertEquals("CN=localhost", store.getKeyInfo("CN=Scratch CA, O=Verify", byThumbprint.serialNumber).alias);
		assertNotNull(store.getPrivateKey("CN=localhost"));

		EncodedCertificate[] chain = store.getCertificateChain("CN=localhost");
		assertEquals(2, chain.length);
		assertTrue(chain[0].pem.startsWith("-----BEGIN CERTIFICATE-----\r\n"));
		assertArrayEquals(leaf.getEncoded(), chain[0].getBytes());
		assertArrayEquals(ca.getEncoded(), chain[1].getBytes());
	}

	/** A bare PEM key gets a self-signed certificate, signed with SHA-256 also in compliance mode. */
	@Test
	void bareKeyInComplianceModeIsSignedWithSha256() throws Exception
	{
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
		g.initialize(256);
		String pem = "-----BEGIN PRIVATE KEY-----\n"
			+ java.util.Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded())
			+ "\n-----END PRIVATE KEY-----\n";
		GlobalSettings.fipsMode = true;
		try
		{
			CertificateStore store = new CertificateStore();
			store.load(6, pem.getBytes(), "");
			assertEquals("SHA256withECDSA", store.getKeyInfo("*", (byte[]) null).signatureAlgorithm);
		}
		finally
		{
			GlobalSettings.fipsMode = false;
		}
	}

	@Test
	void storeGivesTheIssuerOfTheLeaf() throws Exception
	{
		CertificateStore store = new CertificateStore();
		store.load(3, Files.readAllBytes(p12.toPath()), "secret");
		assertEquals("CN=Scratch CA, O=Verify", store.getKeyInfo("CN=localhost", (byte[]) null).issuer);
	}

	@Test
	void storeWithWrongPasswordFails() throws Exception
	{
		ProtocolException e = assertThrows(ProtocolException.class,
			() -> new CertificateStore().load(3, Files.readAllBytes(p12.toPath()), "wrong"));
		assertEquals(280, e.getCode());
	}

	@Test
	void oidsUtcTimesAndSequencesRoundTripThroughDer()
	{
		for (String[] c : new String[][] { { "1.2.840.10045.3.1.7", "06082a8648ce3d030107" }, { "2.999.3", "0603883703" } })
		{
			ObjectIdentifierValue oid = new ObjectIdentifierValue(), back = new ObjectIdentifierValue();
			oid.value = c[0];
			assertEquals(c[1], hex(oid.toDer()));
			back.parse(oid.toDer(), 0);
			assertEquals(c[0], back.value);
		}
		UtcTime utc = new UtcTime("491231235959Z"), back = new UtcTime();
		assertEquals("170d" + hex("491231235959Z".getBytes()), hex(utc.toDer()));
		back.parse(utc.toDer(), 0);
		assertEquals("20491231235959", back.getFullYearTime());

		String sequence = "3019" + "06082a8648ce3d030107" + "170d" + hex("500101000000Z".getBytes());
		PaddedBlockCodec codec = new PaddedBlockCodec();
		codec.parse(bytes(sequence), 0);
		assertEquals("06082a8648ce3d030107", hex(codec.header.der));
		assertEquals(sequence, hex(codec.toDer()));
	}

	/** The first four bytes of what openssl asn1parse -genstr gives for OID:1.2.840.10045.3.1.7 and UTCTIME. */
	@Test
	void truncatedDerFails()
	{
		ProtocolException e = assertThrows(ProtocolException.class,
			() -> new ObjectIdentifierValue().parse(bytes("06082a86"), 0));
		assertEquals(446, e.getCode());
		assertEquals(446, assertThrows(ProtocolException.class, () -> new UtcTime().parse(bytes("170d3236"), 0)).getCode());
	}

	@Test
	void ecPrivateKeyEncodesAsPkcs8() throws Exception
	{
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
		g.initialize(256);
		java.security.KeyPair pair = g.generateKeyPair();
		EcPublicKeyEncoder encoder = new EcPublicKeyEncoder();
		encoder.key = new EcPrivateKeyData((ECPrivateKey) pair.getPrivate(), (ECPublicKey) pair.getPublic());
		byte[] der = encoder.toDer();
		assertEquals(138, der.length);
		ECPrivateKey decoded = (ECPrivateKey) KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(der));
		assertEquals(((ECPrivateKey) pair.getPrivate()).getS(), decoded.getS());
	}
}
