package apicore.util;

/**
 * Static helpers of the Packet Tracer link.
 */
public class Utilities {

	/**
	 * Rethrows what no caller should swallow; logs anything else.
	 */
	public static void check(Throwable t) {
		pse.util.general.Utilities.checkIgnore(t);
		Logger.error("Error: " + t);
	}
}
