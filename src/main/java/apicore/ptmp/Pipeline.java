package apicore.ptmp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import apicore.message.LTV;

/**
 * One socket's streams: a blocking read of the next LTV and a synchronized write.
 */
public class Pipeline {

	protected Socket socket;
	protected DataInputStream in;
	protected DataOutputStream out;

	public Pipeline(Socket socket) throws IOException {
		this.socket = socket;
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	}

	/**
	 * Blocks until the next message has arrived; throws InterruptedException when the reading
	 * thread was interrupted before the read.
	 */
	public LTV read() throws IOException, InterruptedException {
		if (Thread.interrupted())
			throw new InterruptedException();
		return LTV.read(in);
	}

	public synchronized void write(LTV ltv) throws IOException {
		ltv.write(out);
		out.flush();
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed is closed enough
		}
	}
}
