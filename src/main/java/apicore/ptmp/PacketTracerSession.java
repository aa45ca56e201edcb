package apicore.ptmp;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Semaphore;

import apicore.message.IPCEventLTV;
import apicore.message.LTV;
import apicore.util.Logger;
import apicore.util.Pair;
import pse.util.general.ApplicationError;

/**
 * The link to one Packet Tracer over a local socket. Requests go one at a time: each is registered
 * with the read worker, written, and answered when the worker hands over its response. Once the
 * link is lost or closed, every request throws PTSessionClosedError.
 */
public class PacketTracerSession {

	protected Pipeline pipeline;
	protected PacketTracerReadWorker readWorker;
	protected final Object requestLock = new Object();
	protected int lastMessageId = 0;
	protected volatile int pendingMessageId = 0;
	protected volatile boolean closed = false;

	public PacketTracerSession(String host, int port) throws IOException {
		pipeline = new Pipeline(new Socket(host, port));
		readWorker = new PacketTracerReadWorker(this, pipeline);
		readWorker.setDaemon(true);
		readWorker.start();
	}

	/**
	 * Sends a request and returns its response. An error answer throws ApplicationError.IpcError.
	 */
	public LTV request(String name, String text, byte[] data) {
		synchronized (requestLock) {
			if (closed)
				throw new PTSessionClosedError();
			LTV request = new LTV(LTV.REQUEST, ++lastMessageId, name, text, data);
			readWorker.registerRequest(request);
			pendingMessageId = request.getMessageId();
			try {
				pipeline.write(request);
			} catch (IOException e) {
				readWorkerError(e);
				throw new PTSessionClosedError();
			}
			// null when a lost link released the waiter (or the waiting thread was interrupted)
			LTV response = readWorker.getResponse(request);
			if (response == null)
				throw new PTSessionClosedError();
			if (response.isError())
				throw new ApplicationError.IpcError(new IOException(name + ": " + response.getText()));
			return response;
		}
	}

	public boolean isClosed() {
		return closed;
	}

	public void handleEvent(IPCEventLTV event) {
		Logger.info("Packet Tracer event: " + event);
	}

	/**
	 * The link is lost: the session is closed.
	 */
	public void readWorkerError(Throwable t) {
		if (!closed)
			Logger.error("Packet Tracer link lost: " + t);
		close();
	}

	/**
	 * Marks the session closed, stops the read worker and closes the socket. The pending request
	 * is released too, in case it was registered after the worker released its waiters.
	 */
	public synchronized void close() {
		if (closed)
			return;
		closed = true;
		readWorker.shouldStop();
		pipeline.close();
		Pair<Semaphore, LTV> waiter = readWorker.waiters.get(pendingMessageId);
		if (waiter != null)
			waiter.getFirst().release();
	}
}
