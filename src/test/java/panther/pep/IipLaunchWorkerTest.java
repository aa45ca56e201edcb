/*
 * Runs IipLaunchWorker against a local HTTP server that answers PTGetSessionXml.action with a
 * chosen session, and against a Packet Tracer home made by StandInHome. serve must run before the
 * launch button is clicked. It builds the home, starts the server, gives the worker an applet
 * pointing at both, and calls instanceCreation and then init.
 */
package panther.pep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import pse.pt.StandInHome;
import quanevel.DelegatorApplet;
import quanevel.PacketTracerLocator;

public class IipLaunchWorkerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	HttpServer server;
	IipLaunchWorker worker = new IipLaunchWorker();

	/** A worker whose XPass server answers PTGetSessionXml.action with the given session. */
	void serve(String session) throws Exception {
		File home = StandInHome.create(folder.newFolder("pt"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Every other path gets an empty 200 answer.
			byte[] answer = exchange.getRequestURI().getPath().endsWith("PTGetSessionXml.action")
					? session.getBytes(StandardCharsets.UTF_8) : new byte[0];
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		URL page = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/iip.html");
		worker.setApplet(new DelegatorApplet() {
			public PacketTracerLocator getLocator() {
				// No environment variable names are given, so the home comes from the given
				// directory alone.
				return new PacketTracerLocator(null, home.getPath());
			}

			public String getParameter(String name) {
				// Only message has a value; every other parameter reads as null.
				return name.equals("message") ? "t" : null;
			}

			public URL getDocumentBase() {
				return page;
			}
		});
		worker.instanceCreation();
		worker.init();
	}

	@After
	public void shutDown() {
		// Shuts down only a Packet Tracer that launched and is still up, so a failed launch does
		// not break the clean-up.
		if (worker.packetTracer != null && worker.packetTracer.isUp())
			worker.packetTracer.shutDown();
		server.stop(0);
	}

	@Test
	public void launchLoadsTheWorkProductRatherThanTheActivity() throws Exception {
		// The work product's PKA differs from the activity's, and the assertion expects the work
		// product's bytes to be loaded.
		serve("<result><session timeAllowed=\"3600000\"/><activity><pka>YWN0aXZpdHk=</pka></activity>"
				+ "<workProduct><pka>d29yaw==</pka></workProduct></result>");
		worker.launchButton.doClick();
		assertArrayEquals("work".getBytes(StandardCharsets.UTF_8), worker.packetTracer.extractBytes());
	}

	@Test
	public void failedLaunchIsShownToTheUser() throws Exception {
		serve("not a session");
		// Clicks on another thread, so this thread can look for the error dialog and close it
		// meanwhile.
		Thread click = new Thread(worker.launchButton::doClick);
		click.start();
		boolean shown = false;
		// Polls every 100 ms, for up to about 30 s, for a showing dialog titled Unable To Launch,
		// and disposes it once found.
		for (int i = 0; i < 300 && !shown; i++, Thread.sleep(100))
			for (Window window : Window.getWindows())
				if (window instanceof Dialog && window.isShowing() && ((Dialog) window).getTitle().equals("Unable To Launch")) {
					shown = true;
					window.dispose();
				}
		click.join(10000);
		assertTrue(shown);
	}
}
