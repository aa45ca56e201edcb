package apicore.message;

/**
 * A length-type-value message with a message id.
 */
public class LTV {

	public boolean hasResponse() { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
	public int getMessageId() { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
	public boolean isResponse() { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
	public boolean isError() { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
	public boolean isEvent() { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
	public int getType() { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
}
