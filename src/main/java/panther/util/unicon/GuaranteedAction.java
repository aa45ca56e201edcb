package panther.util.unicon;

import panther.util.smalltalk.SimpleBlock;

/**
 * Evaluates a block on its own thread and waits for it at most a given time, so the caller is
 * guaranteed to go on. Afterwards it tells whether the block timed out, was interrupted, threw or
 * succeeded, and what it returned or threw.
 */
public class GuaranteedAction {

	protected String name;
	protected long timeoutMs;
	protected SimpleBlock block;
	protected boolean daemon;
	protected Thread thread;
	protected volatile boolean finished = false;
	protected boolean timedOut = false;
	protected boolean interrupted = false;
	protected volatile Object returnValue;
	protected volatile Throwable throwable;

	/**
	 * The flag makes the block's thread a daemon, so it can't keep the program alive.
	 */
	public GuaranteedAction(String name, long timeoutMs, SimpleBlock block, boolean daemon) {
		this.name = name;
		this.timeoutMs = timeoutMs;
		this.block = block;
		this.daemon = daemon;
	}

	public void run() {
		thread = new Thread(name) {
			public void run() {
				try {
					Object value = block.evaluate();
					synchronized (GuaranteedAction.this) {
						if (keepResult())
							returnValue = value;
					}
				} catch (Throwable t) {
					synchronized (GuaranteedAction.this) {
						if (keepResult())
							throwable = t;
					}
				} finally {
					finished = true;
				}
			}
		};
		thread.setDaemon(daemon);
		thread.start();
		try {
			thread.join(timeoutMs);
		} catch (InterruptedException e) {
			interrupted = true;
		}
		synchronized (this) {
			if (!finished && !interrupted) {
				timedOut = true;
				afterTimeOut();
			}
		}
	}

	/**
	 * Called once the wait has timed out; here the block may still finish later.
	 */
	protected void afterTimeOut() {
	}

	protected boolean keepResult() {
		return true;
	}

	public boolean timedOut() {
		return timedOut;
	}

	public boolean interrupted() {
		return interrupted;
	}

	public boolean erroredOut() {
		return finished && throwable != null;
	}

	public boolean isSuccessful() {
		return finished && !timedOut && !interrupted && throwable == null;
	}

	public Object getReturnValue() {
		return returnValue;
	}

	public Throwable getThrowable() {
		return throwable;
	}
}
