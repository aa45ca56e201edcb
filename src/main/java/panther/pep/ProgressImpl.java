/*
 * Drives a Swing progress bar through named steps: begin empties it with steps as its maximum,
 * each start method shows a step's name followed by "...", each finish method adds one to the
 * bar's value, and end fills it and clears the text. The start and finish pairs here cover steps
 * that several kinds of work share; subclasses add their own and choose the step count.
 */
package panther.pep;

import javax.swing.JProgressBar;

/**
 * Shows a piece of work's steps on a progress bar: each step's name while it runs, and one more
 * step filled as each finishes. The steps that several kinds of work share are here.
 */
public class ProgressImpl {

	protected JProgressBar progressBar;
	/**
	 * The bar's maximum, set by each subclass, for example eight for verifying.
	 */
	protected int steps;

	public ProgressImpl(JProgressBar progressBar, int steps) {
		this.progressBar = progressBar;
		this.steps = steps;
	}

	/**
	 * Call before the first step: the bar runs from 0 to steps with empty painted text, so with
	 * nine steps each finish adds one ninth.
	 */
	public void begin() {
		progressBar.setMinimum(0);
		progressBar.setMaximum(steps);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		progressBar.setString("");
	}

	/**
	 * Fills the bar even when fewer finish calls came than steps, for example after five of nine.
	 */
	public void end() {
		progressBar.setValue(steps);
		progressBar.setString("");
	}

	protected void start(String stepName) {
		progressBar.setString(stepName + "...");
	}

	/**
	 * Counts up from the bar's current value, so it relies on begin having reset it; a finish
	 * without a matching start still advances.
	 */
	protected void finish() {
		progressBar.setValue(progressBar.getValue() + 1);
	}


	public void startFindIpcPort() {
		start("Finding an IPC port");
	}

	public void finishFindIpcPort() {
		finish();
	}

	public void startLaunchPacketTracer() {
		start("Launching Packet Tracer");
	}

	public void finishLaunchPacketTracer() {
		finish();
	}

	public void startConnectPacketTracer() {
		start("Connecting to Packet Tracer");
	}

	public void finishConnectPacketTracer() {
		finish();
	}

	public void startClosePacketTracer() {
		start("Closing Packet Tracer");
	}

	public void finishClosePacketTracer() {
		finish();
	}

	public void startDisablePacketTracer() {
		start("Disabling Packet Tracer");
	}

	public void finishDisablePacketTracer() {
		finish();
	}

	public void startEndAssessment() {
		start("Ending the assessment");
	}

	public void finishEndAssessment() {
		finish();
	}

	public void startCloseSession() {
		start("Closing the sitting");
	}

	public void finishCloseSession() {
		finish();
	}

	public void startIosLogExtraction() {
		start("Extracting the IOS log");
	}

	public void finishIosLogExtraction() {
		finish();
	}

	public void startWorkProductExtractionBytes() {
		start("Extracting your work");
	}

	public void finishWorkProductExtractionBytes() {
		finish();
	}

	public void startXmlGeneration() {
		start("Writing the results");
	}

	public void finishXmlGeneration() {
		finish();
	}

	public void startXmlSubmission() {
		start("Sending the results");
	}

	public void finishXmlSubmission() {
		finish();
	}
}
