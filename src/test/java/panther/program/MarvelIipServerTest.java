/*
 * Starts MarvelIipServer on a free port and posts session XML to it over HTTP, watching the lines
 * the server sends to a registered listener. A malformed body must get status 500 and a Launch
 * failed line. The sample session must get 200, a loaded: true line and a Packet Tracer holding a
 * PKA. The server runs as a thread that must log stopping once interrupted.
 */
package panther.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import pse.pt.StandInHome;

public class MarvelIipServerTest {

	List<String> lines = new CopyOnWriteArrayList<>();

	int post(int port, byte[] body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(body);
		return connection.getResponseCode();
	}

	boolean logged(String text) {
		return lines.stream().anyMatch(line -> line.contains(text));
	}

	@Test
	public void postedSessionLaunchesPacketTracerAndMalformedOneIsLogged() throws Exception {
		int port;
		// Gets a free port number by binding port 0 and releasing it, then hands it to the server
		// through the marvel.port property.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty("marvel.port", String.valueOf(port));
		StandInHome.create(new File("target/pt-home"));
		MarvelIipServer server = new MarvelIipServer();
		server.register(lines::add);
		server.start();
		// Waits up to about five seconds for the listening line before posting.
		for (int i = 0; i < 50 && !logged("listening"); i++)
			Thread.sleep(100);
		try {
			assertEquals(500, post(port, "not a session".getBytes()));
			assertTrue(lines.toString(), logged("Launch failed"));

			assertEquals(200, post(port, Files.readAllBytes(Paths.get("stubs/sample-session.xml"))));
			assertTrue(lines.toString(), logged("loaded: true"));
			assertTrue(server.packetTracer.isPka());
		} finally {
			// Shuts down a Packet Tracer launched by the valid post, even when an assertion fails.
			if (server.packetTracer != null)
				server.packetTracer.shutDown();
			server.interrupt();
			server.join(5000);
		}
		assertTrue(logged("stopping"));
	}
}
