// Stands in for the XPass server behind the applet pages: serves the pages, skel.jar and patch jars,
// keeps the XML the applets post in files and answers every other *.action with a small page.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Settings (system properties, paths relative to the working folder): xpass.port (or the first
 * argument; 8765), xpass.pages (stubs/pages), xpass.jars (target), xpass.patches
 * (target/xpass-patches), xpass.data (target/xpass-data), xpass.session (stubs/sample-session.xml).
 * A page's query overrides or adds its applet's params, as a server-made page would.
 */
public class XPassServer {

	static File pages = new File(System.getProperty("xpass.pages", "stubs/pages"));
	static File jars = new File(System.getProperty("xpass.jars", "target"));
	static File patches = new File(System.getProperty("xpass.patches", "target/xpass-patches"));
	static File data = new File(System.getProperty("xpass.data", "target/xpass-data"));
	static File session = new File(System.getProperty("xpass.session", "stubs/sample-session.xml"));
	static int saved;

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("xpass.port", "8765"));
		data.mkdirs();
		saved = data.list().length;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", XPassServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("XPass stand-in on http://127.0.0.1:" + port + "/ with data in " + data);
	}

	static void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(1);
		String query = exchange.getRequestURI().getRawQuery();
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = "text/html", note = "";
		byte[] answer = null;
		if (name.equals("PTGetSessionXml.action")) {
			File newest = session;
			for (int n = saved; n > 0 && newest == session; n--)
				if (new File(data, "autosave-" + n + ".xml").exists())
					newest = new File(data, "autosave-" + n + ".xml");
			answer = Files.readAllBytes(newest.toPath());
			type = "text/xml";
			note = " <- " + newest;
		} else if (name.matches("PT(PutAutoSave|PutResult|PutUnscorable)Xml\\.action|PTReportError\\.action")) {
			boolean error = name.equals("PTReportError.action");
			if (error)
				body = (decode(query) + "\n" + new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			File file = keep(error ? "error.txt" : name.substring(5, name.length() - 10).toLowerCase() + ".xml", body);
			answer = "OK".getBytes();
			type = "text/plain";
			note = " -> " + file + " (" + body.length + " bytes)";
		} else if (name.equals("PTPing.action")) {
			answer = "OK".getBytes();
			type = "text/plain";
		} else if (name.endsWith(".html") || name.equals("PTExam.action")) {
			File page = new File(pages, name.endsWith(".html") ? name : "exam.html");
			if (page.isFile())
				answer = withParams(Files.readString(page.toPath()), query).getBytes(StandardCharsets.UTF_8);
		} else if (name.endsWith(".action")) {
			answer = ("<html><body><h1>" + name + "</h1><p>" + (query == null ? "" : escape(decode(query)))
				+ "</p></body></html>").getBytes(StandardCharsets.UTF_8);
		} else if (name.endsWith(".jar")) {
			File jar = new File(patches, name).isFile() ? new File(patches, name) : new File(jars, name);
			if (jar.isFile())
				answer = Files.readAllBytes(jar.toPath());
			type = "application/java-archive";
		}
		int status = answer == null ? 404 : 200;
		String line = exchange.getRequestMethod() + " /" + name + (query == null ? "" : "?" + query);
		System.out.println((line.length() > 300 ? line.substring(0, 300) + "..." : line) + " " + status + note);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, answer == null ? -1 : answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (answer != null)
				out.write(answer);
		}
	}

	/** Writes body to data/KIND-N.EXT, N counting every file kept. */
	static synchronized File keep(String kindAndExtension, byte[] body) throws IOException {
		File file = new File(data, kindAndExtension.replace(".", "-" + ++saved + "."));
		Files.write(file.toPath(), body);
		return file;
	}

	/** Sets each query pair as a param of the page's applet. */
	static String withParams(String html, String query) {
		if (query != null)
			for (String pair : query.split("&")) {
				String[] nameValue = pair.split("=", 2);
				String name = decode(nameValue[0]);
				String tag = "<param name=\"" + escape(name) + "\" value=\"" + escape(nameValue.length > 1 ? decode(nameValue[1]) : "") + "\">";
				Matcher m = Pattern.compile("<param name=\"" + Pattern.quote(name) + "\"[^>]*>").matcher(html);
				html = m.find() ? html.substring(0, m.start()) + tag + html.substring(m.end()) : html.replace("</applet>", tag + "\n</applet>");
			}
		return html;
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
