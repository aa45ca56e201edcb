package pse.util.general;

/**
 * Reports the steps of saving an assessment to continue it later.
 */
public interface InterruptProgress extends SaveProgress {

	void startInterruptingAssessment();

	void finishInterruptingAssessment();

	void startDisablePacketTracer();

	void finishDisablePacketTracer();

	void startClosePacketTracer();

	void finishClosePacketTracer();

	void startEndAssessment();

	void finishEndAssessment();
}
