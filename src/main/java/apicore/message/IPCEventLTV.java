package apicore.message;

/**
 * An event that Packet Tracer sends without being asked.
 */
public class IPCEventLTV extends LTV {

	public IPCEventLTV(int messageId, String name, String text, byte[] data) {
		super(EVENT, messageId, name, text, data);
	}
}
