// Stands in for Packet Tracer 5, started as <home>/bin/PacketTracer5 PORT: answers the project's own
// PTMP requests on 127.0.0.1:PORT, one line of output per request, and exits on shutDown or a lost link.
package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import apicore.ptmp.Pipeline;
import apicore.message.LTV;

/**
 * Keeps the loaded activity bytes, the interface state, the count-up and a log of the requests it
 * handled, which it hands back as its IOS log. The version comes from PT_STANDIN_VERSION.
 */
public class PacketTracerStandIn {

	protected String version = System.getenv().getOrDefault("PT_STANDIN_VERSION", "5.2.0.0068");
	protected byte[] loaded;
	protected boolean interfaceEnabled = true;
	protected boolean closeEnabled = false;
	protected boolean summativeExam = false;
	protected long countUp;
	protected List<String> log = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		Socket socket;
		try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
			System.out.println("Packet Tracer stand-in listening on 127.0.0.1:" + port);
			socket = server.accept();
		}
		Pipeline pipeline = new Pipeline(socket);
		new PacketTracerStandIn().serve(pipeline);
		pipeline.close();
	}

	protected void serve(Pipeline pipeline) throws Exception {
		while (true) {
			LTV request;
			try {
				request = pipeline.read();
			} catch (IOException e) {
				System.out.println("Packet Tracer stand-in: link dropped, exiting");
				return;
			}
			LTV answer = answer(request);
			String line = "#" + request.getMessageId() + " " + request.getName() + describe(request) + " ->" + describe(answer);
			System.out.println("Packet Tracer stand-in: " + line);
			log.add(line);
			pipeline.write(answer);
			if (request.getName().equals("shutDown"))
				return;
		}
	}

	protected LTV answer(LTV request) {
		switch (request.getName()) {
		case "getVersion":
			return ok(request, version, null);
		case "loadBytes":
			loaded = request.getData();
			return ok(request, "true", null);
		case "isPka":
			return ok(request, Boolean.toString(loaded != null), null);
		case "extractBytes":
			return ok(request, "", loaded);
		case "getIosLog":
			return ok(request, "", String.join("\n", log).getBytes(StandardCharsets.UTF_8));
		case "disableInterface":
			interfaceEnabled = false;
			return ok(request, "interface disabled", null);
		case "enableInterface":
			interfaceEnabled = true;
			return ok(request, "interface enabled", null);
		case "enableClose":
			closeEnabled = true;
			return ok(request, "close enabled", null);
		case "customizeInterfaceForSummativeExam":
			summativeExam = true;
			return ok(request, "summative exam interface", null);
		case "setCountUp":
			countUp = Long.parseLong(request.getText());
			return ok(request, "counting up from " + countUp + " ms", null);
		case "ping":
			return ok(request, "up", null);
		case "shutDown":
			return ok(request, "exiting", null);
		default:
			return new LTV(LTV.ERROR, request.getMessageId(), request.getName(), "unknown request", null);
		}
	}

	protected static String describe(LTV ltv) {
		return (ltv.getText().isEmpty() ? "" : " " + ltv.getText())
			+ (ltv.getData().length > 0 ? " (" + ltv.getData().length + " bytes)" : "");
	}

	protected LTV ok(LTV request, String text, byte[] data) {
		return new LTV(LTV.RESPONSE, request.getMessageId(), request.getName(), text, data);
	}
}
