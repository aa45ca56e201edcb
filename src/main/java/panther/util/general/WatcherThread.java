package panther.util.general;

import pse.util.general.Utilities;

/**
 * Calls checkAction about once a second while enabled; it starts disabled. What checkAction
 * throws is logged and the watching goes on until halt.
 */
public abstract class WatcherThread extends Thread {

	protected volatile boolean enabled = false;
	protected volatile boolean halted = false;

	public WatcherThread() {
		super("WatcherThread");
		setDaemon(true);
	}

	protected abstract void checkAction() throws Exception;

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public void halt() {
		halted = true;
		interrupt();
	}

	public void run() {
		while (!halted) {
			Utilities.guaranteedSleep(1000);
			if (enabled && !halted) {
				try {
					checkAction();
				} catch (Throwable t) {
					Utilities.checkSwallow(t);
				}
			}
		}
	}
}
