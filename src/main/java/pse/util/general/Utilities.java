package pse.util.general;

/**
 * Static helpers of the PTA Player: error checks, printing, sleeping and time formatting.
 */
public class Utilities {

	/**
	 * Rethrows what no caller should swallow; prints anything else.
	 */
	public static void check(Throwable t) {
		checkIgnore(t);
		println("Error: " + t);
		t.printStackTrace(System.out);
	}

	public static void checkSwallow(Throwable t) {
		checkIgnore(t);
		println("Swallowed: " + t);
		t.printStackTrace(System.out);
	}

	/**
	 * Rethrows what no caller should swallow and says nothing of the rest.
	 */
	public static void checkIgnore(Throwable t) {
		if (t instanceof ThreadDeath)
			throw (ThreadDeath) t;
		if (t instanceof VirtualMachineError)
			throw (VirtualMachineError) t;
	}

	public static void println(String line) {
		System.out.println(line);
	}

	public static void guaranteedSleep(long ms) {
		ThreadUtils.guaranteedSleep(ms);
	}

	/**
	 * Formats milliseconds as H:MM:SS; 3,723,000 gives 1:02:03.
	 */
	public static String formatMillisecondsAsTimeString(long ms) {
		long seconds = ms / 1000;
		return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}
}
