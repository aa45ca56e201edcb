/*
 * Checks XPass against a local HTTP server that records the last request URI and body, answers
 * <session/> and fails PTPutResultXml with status 500. The first test covers the token, the
 * autosave delay parameter and URLs built relative to the page's folder. It also checks that a
 * failed post marks XPass down until reestablish gets a ping through. The second test covers a
 * server that has stopped.
 */
package panther.xp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import pse.util.general.ApplicationError;

public class XPassTest {

	HttpServer server;
	String request;
	String body;

	URL start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Each call overwrites request and body, so they show only the latest one.
			request = exchange.getRequestURI().toString();
			body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] answer = "<session/>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(request.contains("PTPutResultXml") ? 500 : 200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		return new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/exam/page.html");
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void callsCarryTheTokenAndAFailedPostMarksItDownUntilPingAnswers() throws Exception {
		URL page = start();
		Applet applet = new Applet() {
			public URL getDocumentBase() {
				return page;
			}

			public String getParameter(String name) {
				// Only autosavedelay is given, in seconds, and XPass must report it as 2000 ms.
				return name.equals("autosavedelay") ? "2" : null;
			}
		};
		// Initializing without a token is a parameter error.
		assertThrows(ApplicationError.ParameterProcessing.class, () -> new XPass().initialize(applet, null));
		XPass xpass = new XPass();
		// The space in the token is encoded as + in each request URL.
		xpass.initialize(applet, "a b");
		assertEquals(2000, xpass.getAutoSaveDelay());

		assertEquals("<session/>", xpass.getSessionXml());
		// Action URLs resolve against the page's folder, /exam/, and carry the token as the
		// message parameter.
		assertEquals("/exam/PTGetSessionXml.action?message=a+b", request);
		xpass.putAutoSaveXml("<result/>");
		assertEquals("/exam/PTPutAutoSaveXml.action?message=a+b", request);
		assertEquals("<result/>", body);
		assertTrue(xpass.isUp());

		// The 500 answer to the result post throws SaveXmlPosting and leaves XPass down.
		assertThrows(ApplicationError.SaveXmlPosting.class, () -> xpass.putResultXml("<result/>"));
		assertFalse(xpass.isUp());
		// reestablish sends PTPing.action and brings XPass back up when that succeeds.
		assertTrue(xpass.reestablish());
		assertEquals("/exam/PTPing.action?message=a+b", request);
		assertTrue(xpass.isUp());
	}

	@Test
	public void unreachableServerIsAGetSessionXmlErrorAndNoReestablish() throws Exception {
		URL page = start();
		// The server is stopped before any call, so every request fails to connect.
		server.stop(0);
		XPass xpass = new XPass();
		xpass.initialize(new Applet() {
			public URL getDocumentBase() {
				return page;
			}
		}, "t");
		assertThrows(ApplicationError.GetSessionXml.class, xpass::getSessionXml);
		assertFalse(xpass.reestablish());
		assertFalse(xpass.isUp());
		// The general error URL names the error type and the throwable's class; only its start is
		// checked, so what follows may vary.
		assertTrue(xpass.getGeneralErrorURL(page, "nopka", new Error()).toString()
				.startsWith(new URL(page, "PTGeneralError.action?errortype=nopka&error=java.lang.Error").toString()));
	}
}
