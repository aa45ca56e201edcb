package pse.util.general;

/**
 * Thread helpers.
 */
public class ThreadUtils {

	/**
	 * Sleeps the whole time even when interrupted, then restores the interrupt flag.
	 */
	public static void guaranteedSleep(long ms) {
		long end = System.nanoTime() + ms * 1000000L;
		boolean interrupted = false;
		long left;
		while ((left = end - System.nanoTime()) > 0) {
			try {
				Thread.sleep(left / 1000000L, (int) (left % 1000000L));
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted)
			Thread.currentThread().interrupt();
	}
}
