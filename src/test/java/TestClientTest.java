import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/** TestClient, T1 of ../shared/JOBS.md, against a local socket that answers each line in capitals. */
class TestClientTest {

	@Test
	void t1SendsEachTypedLineAndPrintsTheReply() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket socket = server.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
						PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
					for (String line; (line = in.readLine()) != null;) {
						out.println(line.toUpperCase());
					}
				} catch (IOException e) {
				}
			}).start();
			InputStream stdin = System.in;
			PrintStream stdout = System.out;
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			System.setIn(new ByteArrayInputStream("CI900T:hello\n@ping\n".getBytes()));
			System.setOut(new PrintStream(printed, true));
			try {
				TestClient.main(new String[] {"127.0.0.1", String.valueOf(server.getLocalPort())});
			} finally {
				System.setIn(stdin);
				System.setOut(stdout);
			}
			assertEquals("echo: CI900T:HELLO\necho: @PING\n", printed.toString());
		}
	}

	@Test
	void t1WithoutHostAndPortPrintsTheUsageAndExits1() throws Exception {
		Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "TestClient", "localhost").redirectErrorStream(true).start();
		String printed = new String(process.getInputStream().readAllBytes());
		assertEquals(1, process.waitFor());
		assertTrue(printed.startsWith("Usage: "), printed);
	}
}
