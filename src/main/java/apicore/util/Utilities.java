package apicore.util;

/**
 * Static helpers of the Packet Tracer link.
 */
public class Utilities {

	/**
	 * Rethrows what no caller should swallow; logs anything else.
	 */
	public static void check(Throwable t) {
		if (t instanceof ThreadDeath)
			throw (ThreadDeath) t;
		if (t instanceof VirtualMachineError)
			throw (VirtualMachineError) t;
		Logger.error("Error: " + t);
	}
}
