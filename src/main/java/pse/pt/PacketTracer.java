package pse.pt;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import apicore.message.LTV;
import apicore.ptmp.PTSessionClosedError;
import apicore.ptmp.PacketTracerSession;
import pse.result.IosLog;
import pse.util.general.ApplicationError;
import pse.util.general.SaveProgress;
import pse.util.general.Utilities;
import quanevel.PacketTracerLocator;

/**
 * One Packet Tracer process, launched and driven over its IPC port. Every call but isUp is a
 * request over the link and throws PTSessionClosedError once the link is lost.
 */
public class PacketTracer {

	public static final int PORT_RANGE = 100;
	public static final long CONNECT_TIMEOUT_MS = 30000;

	protected String host;
	protected int port;
	/** Passed true by the environment check and false by the launches; kept as given. */
	protected boolean flag;
	protected Process process;
	protected PacketTracerSession session;

	public PacketTracer(String host, int port, boolean flag) {
		this.host = host;
		this.port = port;
		this.flag = flag;
	}

	/**
	 * Returns the first local port from start (within PORT_RANGE) that nothing listens on, or -1.
	 */
	public static int findOpenIpcPort(int start) {
		for (int port = start; port < start + PORT_RANGE; port++) {
			try (ServerSocket probe = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
				return port;
			} catch (IOException e) {
				// taken; try the next one
			}
		}
		return -1;
	}

	/**
	 * Starts the located executable with the IPC port on its command line; its output is copied
	 * to this program's standard output.
	 */
	public void launch(PacketTracerLocator locator) {
		File executable = locator.getExecutable();
		if (executable == null)
			throw new ApplicationError.PacketTracerLaunch();
		Process started;
		try {
			started = new ProcessBuilder(executable.getPath(), Integer.toString(port)).redirectErrorStream(true).start();
		} catch (IOException e) {
			throw new ApplicationError.PacketTracerLaunch(e);
		}
		process = started;
		Thread copier = new Thread(() -> {
			try {
				started.getInputStream().transferTo(System.out);
			} catch (IOException e) {
				// the process has gone
			}
		}, "Packet Tracer output");
		copier.setDaemon(true);
		copier.start();
	}

	/**
	 * Connects to the IPC port, retrying until Packet Tracer listens or CONNECT_TIMEOUT_MS passes.
	 */
	public void connect() {
		long deadline = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
		while (true) {
			try {
				session = new PacketTracerSession(host, port);
				return;
			} catch (IOException e) {
				if (System.currentTimeMillis() > deadline)
					throw new ApplicationError.PacketTracerConnectTimeOut(e);
				Utilities.guaranteedSleep(250);
			}
		}
	}

	public String getVersion() {
		return request("getVersion", "").getText();
	}

	public Boolean loadBytes(byte[] bytes, String name) {
		LTV response = session().request("loadBytes", name, bytes);
		return Boolean.valueOf(response.getText());
	}

	public boolean isPka() {
		return Boolean.parseBoolean(request("isPka", "").getText());
	}

	/**
	 * Returns the bytes of the loaded activity, or null when Packet Tracer hands back none.
	 */
	public byte[] extractBytes() {
		byte[] bytes = request("extractBytes", "").getData();
		return bytes.length == 0 ? null : bytes;
	}

	/**
	 * Returns a new log: the starting log's lines, then the lines Packet Tracer logged.
	 */
	public IosLog getIosLog(SaveProgress progress, IosLog startingLog) {
		progress.startIosLogExtraction();
		IosLog log = new IosLog();
		if (startingLog != null)
			for (String line : startingLog.getLines())
				log.addLine(line);
		for (String line : new String(request("getIosLog", "").getData(), StandardCharsets.UTF_8).split("\n"))
			if (!line.isEmpty())
				log.addLine(line);
		progress.finishIosLogExtraction();
		return log;
	}

	public void disableInterface() {
		request("disableInterface", "");
	}

	public void enableInterface() {
		request("enableInterface", "");
	}

	public void enableClose() {
		request("enableClose", "");
	}

	public void customizeInterfaceForSummativeExam() {
		request("customizeInterfaceForSummativeExam", "");
	}

	public void setCountUp(long milliseconds) {
		request("setCountUp", Long.toString(milliseconds));
	}

	/**
	 * True while the process is alive and the link is open.
	 */
	public boolean isUp() {
		return process != null && process.isAlive() && session != null && !session.isClosed();
	}

	/**
	 * A round trip: true when Packet Tracer answers, false when the link is closed.
	 */
	public boolean testIfUp() {
		try {
			request("ping", "");
			return true;
		} catch (PTSessionClosedError e) {
			return false;
		}
	}

	/**
	 * Asks Packet Tracer to exit, then closes the link.
	 */
	public void shutDown() {
		PacketTracerSession link = session();
		try {
			link.request("shutDown", "", null);
		} finally {
			link.close();
		}
	}

	protected LTV request(String name, String text) {
		return session().request(name, text, null);
	}

	protected PacketTracerSession session() {
		if (session == null)
			throw new PTSessionClosedError();
		return session;
	}
}
