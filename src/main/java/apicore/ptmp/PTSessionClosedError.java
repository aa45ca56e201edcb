package apicore.ptmp;

/**
 * Thrown by every call on a Packet Tracer session whose link is closed or lost.
 */
public class PTSessionClosedError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PTSessionClosedError() {
		super("The Packet Tracer session is closed");
	}
}
