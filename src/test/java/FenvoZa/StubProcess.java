package FenvoZa;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The Marketo stand-in (stubs/MarketoStub.java) as a subprocess on a free port; base is its http://127.0.0.1:port/. */
final class StubProcess {
   final Process process;
   final String base;

   StubProcess() throws Exception {
      process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/MarketoStub.java", "0")
            .redirectErrorStream(true).start();
      String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))
            .readLine();
      assertTrue(line != null && line.startsWith("MarketoStub listening on "), String.valueOf(line));
      base = "http://" + line.substring(25) + "/";
   }

   /** The number of requests on the path that the stand-in's request log shows. */
   int requests(String path) throws Exception {
      String log = new String(new URL(base + "stub/requests").openStream().readAllBytes(), StandardCharsets.UTF_8);
      Matcher m = Pattern.compile("\"" + Pattern.quote(path) + "\"\\s*:\\s*(\\d+)").matcher(log);
      return m.find() ? Integer.parseInt(m.group(1)) : 0;
   }
}
