package panther.util.unicon;

import panther.util.smalltalk.SimpleBlock;

/**
 * A GuaranteedAction that gives up on the block after a timeout: its thread is interrupted and a
 * late result is dropped.
 */
public class GuaranteedActionStrict extends GuaranteedAction {

	public GuaranteedActionStrict(String name, long timeoutMs, SimpleBlock block, boolean daemon) {
		super(name, timeoutMs, block, daemon);
	}

	protected void afterTimeOut() {
		thread.interrupt();
	}

	protected boolean keepResult() {
		return !timedOut;
	}
}
