package FenvoZa;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class SshJobsTest {
    static org.apache.sshd.server.SshServer sshd;
    /**
     * sh -i prints its prompt to stderr, so 2>&1 puts it on the channel; PS1 pins it to "> ", the
     * text the prompt patterns below look for.
     */
    static final String SHELL = "exec env PS1='> ' /bin/sh -i 2>&1";
    /**
     * Each blocking step gets a bound, so a hang fails the test instead of stalling the run.
     */
    static final java.time.Duration T = java.time.Duration.ofSeconds(20);
    @TempDir Path dir;

    @BeforeAll
    static void startServer() throws IOException {
        sshd = server(SHELL);
    }

    static org.apache.sshd.server.SshServer server(String shell) throws IOException {
        org.apache.sshd.server.SshServer s = org.apache.sshd.server.SshServer.setUpDefaultServer();
        s.setHost("127.0.0.1");
        s.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Any user name is accepted; only the password "secret" is checked.
        s.setPasswordAuthenticator((u, p, x) -> "secret".equals(p));
        s.setCommandFactory(new ProcessShellCommandFactory());
        s.setShellFactory(new ProcessShellFactory(shell, shell));
        s.start();
        return s;
    }

    @AfterAll
    static void stopServer() throws IOException {
        sshd.stop(true);
    }

    static ActionRecorder client(int port, String password) {
        ActionRecorder rec = new ActionRecorder();
        rec.config("SSHUser=me");
        rec.config("SSHPassword=" + password);
        rec.logon("127.0.0.1", port);
        return rec;
    }

    @Test
    void execRunsEchoHi() {
        ExecCommand cmd = new ExecCommand("echo hi");
        cmd.sendRequests(client(sshd.getPort(), "secret"));
        cmd.processState();
        assertEquals("hi\n", cmd.getOutput().toString());
        assertEquals(0, cmd.getExitStatus());
    }

    @Test
    void wrongPasswordIsRefused() {
        assertEquals(1001, assertThrows(ProtocolException.class, () -> client(sshd.getPort(), "wrong")).getCode());
    }

    @Test
    void shellRunsCommandAndReturnsAtPrompt() {
        ActionRecorder rec = client(sshd.getPort(), "secret");
        ShellChannelHandler sh = new ShellChannelHandler("echo hi\n");
        // reset comes before the prompt is set, so the prompt is not cleared afterwards.
        sh.reset();
        sh.setPromptText("> $");
        assertTimeoutPreemptively(T, () -> sh.open(rec));
        // The output is cleared after open, so only what the script produces is checked.
        sh.getOutput().reset();
        assertTimeoutPreemptively(T, () -> sh.runScript());
        String out = sh.getOutput().toString();
        assertTrue(out.contains("hi") && out.trim().endsWith(">"), out);
        // An empty command must still come back at the prompt, not wait for output.
        sh.setCommand("");
        assertTimeoutPreemptively(T, () -> sh.runScript());
        rec.disconnect();
    }

    @Test
    void shellTerminalConnectsAndWaitsForPrompt() {
        StringBuilder seen = new StringBuilder();
        ShellTerminal t = new ShellTerminal(new ChannelListener() {
            public void channelOpened(int id, String type) { seen.append("[" + type + "]"); }
            public void channelRequested(int id, String type) { seen.append("[" + type + "]"); }
            public void channelClosed(int id, String cause) { }
            public void extendedDataReceived(byte[] data) { }
            public void dataReceived(byte[] data) { seen.append(new String(data)); }
        }, null);
        t.config("SSHUser=me");
        t.config("SSHPassword=secret");
        t.config("ShellPrompt=> ");
        assertTimeoutPreemptively(T, () -> t.logon("127.0.0.1", sshd.getPort()));
        // The channel must open as a session before pty-req and shell are requested, in that
        // order.
        assertTrue(seen.toString().startsWith("[session][pty-req][shell]"), seen.toString());
        assertTrue(seen.toString().trim().endsWith(">"), seen.toString());
        t.disconnect();
    }

    /** A shell that prints "denied" and closes, and one whose prompt never comes: the logon fails, not hangs. */
    @Test
    void shellLogonFailsWhenTheChannelClosesOrNoPromptComes() throws IOException {
        // This shell prints "denied" and exits, closing the channel before any prompt, so the
        // logon must report the close.
        org.apache.sshd.server.SshServer deny = server("echo denied");
        ShellTerminal t = new ShellTerminal(null, null);
        t.config("SSHUser=me");
        t.config("SSHPassword=secret");
        // Timeout=5 is a backstop well inside T.
        t.config("Timeout=5");
        t.config("ShellPrompt=$ ");
        ProtocolException e = assertTimeoutPreemptively(T, () -> assertThrows(ProtocolException.class,
                () -> t.logon("127.0.0.1", deny.getPort())));
        assertTrue(e.getMessage().contains("closed"), e.getMessage());
        t.disconnect();
        deny.stop(true);
        ActionRecorder rec = client(sshd.getPort(), "secret");
        // With Timeout=1 the prompt wait fails quickly, well inside T.
        rec.config("Timeout=1");
        ShellChannelHandler sh = new ShellChannelHandler("");
        sh.reset();
        sh.setPromptText("never-shown$");
        e = assertTimeoutPreemptively(T, () -> assertThrows(ProtocolException.class, () -> sh.open(rec)));
        assertTrue(e.getMessage().contains("Timeout"), e.getMessage());
        rec.disconnect();
    }

    @Test
    void relayCarriesLineToEchoServer() throws Exception {
        // Port 0 takes a free port; the listener is bound to loopback only.
        try (ServerSocket echo = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = echo.accept()) {
                    // readLine drops the newline, so it is put back for the client's own readLine
                    // to return.
                    s.getOutputStream().write(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine()
                            .concat("\n").getBytes());
                } catch (IOException e) { }
            }).start();
            SocketRelay relay = new SocketRelay(new RelayConnection() {
                public void refresh() { }
                public void log(String type, String level, String msg) { }
            }, null);
            relay.connect("127.0.0.1", echo.getLocalPort());
            // Forwarding opens the local port that the client below connects to.
            relay.setForwarding(true);
            try (Socket c = new Socket(InetAddress.getLoopbackAddress(), relay.getLocalPort())) {
                c.getOutputStream().write("hello relay\n".getBytes());
                assertEquals("hello relay", new BufferedReader(new InputStreamReader(c.getInputStream())).readLine());
            }
            relay.reset();
            assertTrue(relay.isServiceStopped());
        }
    }

    @Test
    void localFileServiceReadsBackWhatItWrote() throws Exception {
        LocalFileService fs = new LocalFileService(new FileRoot(dir.toString()));
        try (OutputStream o = fs.openOutput("sub/a.txt", "f", false)) { o.write("hi".getBytes()); }
        // openInput is given a file URI, while openOutput took a path under the root.
        try (InputStream i = fs.openInput(dir.resolve("sub/a.txt").toUri().toString(), "", false)) {
            assertEquals("hi", new String(i.readAllBytes()));
        }
        FileEntry[] list = fs.listFiles("sub", "*.txt", "file");
        assertEquals(1, list.length);
        assertEquals("a.txt", list[0].name);
        assertEquals(2, list[0].size);
        assertTrue(fs.exists("sub", "a.txt"));
        assertFalse(fs.exists("sub", "b.txt"));
        assertEquals("dir", fs.getType("sub", ""));
        assertThrows(HttpException.class, () -> fs.getLastModified("nope"));
    }

    @Test
    void sftpServerServesRootDirectory() throws Exception {
        Path root = Files.createDirectories(dir.resolve("root")), local = Files.createDirectories(dir.resolve("local"));
        Files.writeString(root.resolve("there.txt"), "from server");
        Files.writeString(local.resolve("mine.txt"), "from client");
        List<String> listed = new ArrayList<>();
        SftpServerSettings server = new SftpServerSettings(new SftpServerListener() {
            public void fireUserAuthRequest(String id, String user, String service, String method, String password,
                    boolean[] accept, boolean[] partial, String[] methods, String[] home, String err) {
                // accept is an out parameter; only the password "secret" is let in.
                accept[0] = "secret".equals(password);
            }
            public void fireDirList(String id, String user, String path, int before, String[] entries, int[] rc) {
                listed.addAll(Arrays.asList(entries));
            }
        }, null);
        server.setRootDirectory(root.toString());
        server.setListening(true);
        try {
            // A refused login must exit nonzero and upload nothing.
            assertNotEquals(0, transfer(server.getLocalPort(), "wrong", local));
            assertFalse(Files.exists(root.resolve("mine.txt")));
            assertEquals(0, transfer(server.getLocalPort(), "secret", local));
            assertEquals("from client", Files.readString(root.resolve("mine.txt")));
            assertEquals("from server", Files.readString(local.resolve("there.txt")));
            assertTrue(listed.containsAll(List.of("there.txt", "mine.txt")), listed.toString());
            ExecCommand cmd = new ExecCommand("echo hi"); // only the sftp subsystem is accepted
            cmd.sendRequests(client(server.getLocalPort(), "secret"));
            cmd.processState();
            assertEquals(-1, cmd.getExitStatus());
            assertEquals(0, cmd.getOutput().size());
        } finally {
            server.setListening(false);
        }
        // With a root that does not exist, starting to listen is refused.
        server.setRootDirectory("/no/such/dir");
        assertEquals(2001, assertThrows(ComponentException.class, () -> server.setListening(true)).getCode());
    }

    /** put mine.txt, ls, get there.txt: with OpenSSH's sftp if installed, else with Apache SSHD's SftpClient. */
    static int transfer(int port, String password, Path local) throws Exception {
        // Without OpenSSH's sftp at /usr/bin, the same steps run through Apache SSHD's client.
        if (!Files.isExecutable(Paths.get("/usr/bin/sftp"))) {
            try (org.apache.sshd.client.SshClient c = org.apache.sshd.client.SshClient.setUpDefaultClient()) {
                c.start();
                org.apache.sshd.client.session.ClientSession s = c.connect("me", "127.0.0.1", port).verify()
                        .getSession();
                s.addPasswordIdentity(password);
                // A failed login returns 1 to match sftp's nonzero exit.
                if (!s.auth().await(java.time.Duration.ofSeconds(10)) || !s.isAuthenticated())
                    return 1;
                org.apache.sshd.sftp.client.SftpClient f = org.apache.sshd.sftp.client.SftpClientFactory.instance()
                        .createSftpClient(s);
                try (OutputStream o = f.write("mine.txt")) { o.write(Files.readAllBytes(local.resolve("mine.txt"))); }
                // The listing is read so the server reports it to fireDirList.
                f.readDir(".").forEach(e -> { });
                try (InputStream i = f.read("there.txt")) { Files.write(local.resolve("there.txt"), i.readAllBytes()); }
                return 0;
            }
        }
        // The askpass script answers the password prompt; NumberOfPasswordPrompts=1 makes a wrong
        // password end the session instead of asking again.
        Path askpass = Files.writeString(local.resolve("askpass"), "#!/bin/sh\necho " + password + "\n");
        askpass.toFile().setExecutable(true);
        // The server's host key is in no known_hosts file, so checking is turned off.
        ProcessBuilder pb = new ProcessBuilder("sftp", "-P", "" + port, "-o", "StrictHostKeyChecking=no", "-o",
                "UserKnownHostsFile=/dev/null", "-o", "PubkeyAuthentication=no", "-o", "NumberOfPasswordPrompts=1",
                "me@127.0.0.1").directory(local.toFile()).redirectErrorStream(true);
        pb.environment().put("SSH_ASKPASS", askpass.toString());
        // force makes ssh use SSH_ASKPASS even without a display or when a terminal is present.
        pb.environment().put("SSH_ASKPASS_REQUIRE", "force");
        Process p = pb.start();
        p.getOutputStream().write("put mine.txt\nls\nget there.txt\nbye\n".getBytes());
        // Closing stdin ends the command list, so sftp quits after bye.
        p.getOutputStream().close();
        // Output is drained so sftp never blocks on a full pipe before exiting.
        p.getInputStream().readAllBytes();
        assertTrue(p.waitFor(30, java.util.concurrent.TimeUnit.SECONDS));
        return p.exitValue();
    }
}
