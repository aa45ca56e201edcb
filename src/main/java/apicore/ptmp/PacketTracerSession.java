package apicore.ptmp;

import apicore.message.IPCEventLTV;

/**
 * The link to one Packet Tracer over a local socket.
 */
public class PacketTracerSession {

	public void handleEvent(IPCEventLTV event) { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
	public void readWorkerError(Throwable t) { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
}
