/*
 * Implements each InterruptProgress callback, and those inherited from SaveProgress and Progress,
 * with an empty body. A caller can therefore drive the full interrupt sequence with nothing shown
 * or recorded.
 */
package pse.util.general;

/**
 * The silent InterruptProgress that a periodic autosave reports to: every step is ignored.
 */
public class InterruptProgressHandler implements InterruptProgress {

	/**
	 * Because every method does nothing, calls may come in any order or be skipped without effect.
	 */
	public void begin() {
	}

	public void end() {
	}

	public void startInterruptingAssessment() {
	}

	public void finishInterruptingAssessment() {
	}

	public void startDisablePacketTracer() {
	}

	public void finishDisablePacketTracer() {
	}

	public void startClosePacketTracer() {
	}

	public void finishClosePacketTracer() {
	}

	public void startEndAssessment() {
	}

	public void finishEndAssessment() {
	}

	public void startCloseSession() {
	}

	public void finishCloseSession() {
	}

	public void startIosLogExtraction() {
	}

	public void finishIosLogExtraction() {
	}

	public void startWorkProductExtractionBytes() {
	}

	public void finishWorkProductExtractionBytes() {
	}

	public void startXmlGeneration() {
	}

	public void finishXmlGeneration() {
	}

	public void startXmlSubmission() {
	}

	public void finishXmlSubmission() {
	}
}
