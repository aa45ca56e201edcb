package panther.util.general;

/**
 * Calls doWork each interval with the milliseconds that really passed, measured with
 * System.nanoTime so that changes to the wall clock play no tricks on it.
 */
public abstract class NoTricksTimerThread extends Thread {

	protected long interval;
	protected volatile boolean stop = false;

	public NoTricksTimerThread(long intervalMs) {
		super("NoTricksTimerThread");
		interval = intervalMs;
	}

	public abstract void doWork(long elapsedMs);

	public void shouldStop() {
		stop = true;
		interrupt();
	}

	public void run() {
		long last = System.nanoTime();
		while (!stop) {
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				continue;
			}
			long now = System.nanoTime();
			doWork((now - last) / 1000000L);
			last = now;
		}
	}
}
