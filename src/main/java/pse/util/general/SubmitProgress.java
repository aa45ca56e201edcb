/*
 * Adds callbacks for submitting, disabling and closing Packet Tracer, and ending the assessment to
 * the save steps shared through SaveProgress.
 */
package pse.util.general;

/**
 * Reports the steps of submitting an assessment.
 */
public interface SubmitProgress extends SaveProgress {

	void startSubmittingAssessment();

	void finishSubmittingAssessment();

	void startDisablePacketTracer();

	void finishDisablePacketTracer();

	void startClosePacketTracer();

	void finishClosePacketTracer();

	void startEndAssessment();

	void finishEndAssessment();
}
