package panther.program;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import panther.client.Logable;

import pse.pt.PacketTracer;
import pse.result.Result;
import pse.util.general.Utilities;

import quanevel.PacketTracerLocator;

/**
 * Listens on 127.0.0.1 (port from the system property marvel.port) for a session XML that the
 * instructor's page posts, and for each one launches Packet Tracer with the session's latest PKA,
 * as the IIP launch applet does. Every step and failure is logged to each registered Logable, and
 * the post is answered with whether it worked. interrupt() stops the server.
 */
public class MarvelIipServer extends Thread {

	public static final int DEFAULT_PORT = 39900;

	protected List<Logable> logables = new CopyOnWriteArrayList<>();
	protected int port = Integer.getInteger("marvel.port", DEFAULT_PORT);
	protected PacketTracer packetTracer;

	public MarvelIipServer() {
		super("Marvel IIP Server");
	}

	public void register(Logable logable) {
		logables.add(logable);
	}

	public void run() {
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			log("Marvel IIP server can't listen on 127.0.0.1:" + port + ": " + e);
			return;
		}
		server.createContext("/", this::handle);
		server.start();
		log("Marvel IIP server listening on 127.0.0.1:" + port);
		try {
			new CountDownLatch(1).await();
		} catch (InterruptedException e) {
			log("Marvel IIP server stopping");
		} finally {
			server.stop(0);
		}
	}

	protected void handle(HttpExchange exchange) throws IOException {
		String sessionXml = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		boolean launched = launchPacketTracer(sessionXml);
		byte[] answer = (launched ? "OK" : "FAILED").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(launched ? 200 : 500, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	/**
	 * Reads the session, then launches and connects Packet Tracer and loads the latest PKA.
	 */
	protected boolean launchPacketTracer(String sessionXml) {
		try {
			log("Session XML received: " + sessionXml.length() + " characters");
			Result result = new Result();
			result.read("Posted XML", sessionXml);
			byte[] buffer = result.getLatestPkaBytes();
			int ipcPort = PacketTracer.findOpenIpcPort(39000);
			log("IPC port: " + ipcPort);
			packetTracer = new PacketTracer("localhost", ipcPort, false);
			packetTracer.launch(new PacketTracerLocator("PT_LAUNCH_DIR,PTDIR,PT5HOME", null));
			log("Packet Tracer launched");
			packetTracer.connect();
			log("Packet Tracer connected");
			Boolean loaded = packetTracer.loadBytes(buffer, "Academy Connection Assessment");
			log("PKA of " + buffer.length + " bytes loaded: " + loaded);
			return Boolean.TRUE.equals(loaded);
		} catch (Throwable t) {
			Utilities.checkSwallow(t);
			log("Launch failed: " + t);
			return false;
		}
	}

	protected void log(String message) {
		for (Logable logable : logables)
			logable.log(message);
	}
}
