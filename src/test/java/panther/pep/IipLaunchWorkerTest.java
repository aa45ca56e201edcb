package panther.pep;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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

	@Test
	public void launchLoadsTheWorkProductRatherThanTheActivity() throws Exception {
		File home = StandInHome.create(folder.newFolder("pt"));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] answer = exchange.getRequestURI().getPath().endsWith("PTGetSessionXml.action")
					? ("<result><session timeAllowed=\"3600000\"/><activity><pka>YWN0aXZpdHk=</pka></activity>"
							+ "<workProduct><pka>d29yaw==</pka></workProduct></result>").getBytes(StandardCharsets.UTF_8)
					: new byte[0];
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		URL page = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/iip.html");
		IipLaunchWorker worker = new IipLaunchWorker();
		try {
			worker.setApplet(new DelegatorApplet() {
				public PacketTracerLocator getLocator() {
					return new PacketTracerLocator(null, home.getPath());
				}

				public String getParameter(String name) {
					return name.equals("message") ? "t" : null;
				}

				public URL getDocumentBase() {
					return page;
				}
			});
			worker.instanceCreation();
			worker.init();
			worker.launchButton.doClick();
			assertArrayEquals("work".getBytes(StandardCharsets.UTF_8), worker.packetTracer.extractBytes());
		} finally {
			if (worker.packetTracer != null)
				worker.packetTracer.shutDown();
			server.stop(0);
		}
	}
}
