/*
 * Names the launch steps on a progress bar of nine steps: each start method shows its step's name,
 * and each finish method fills one more step.
 */
package panther.pep;

import javax.swing.JProgressBar;

import pse.util.general.LaunchProgress;

/**
 * Shows the steps of launching an assessment in Packet Tracer on a progress bar.
 */
public class LaunchProgressImpl extends ProgressImpl implements LaunchProgress {

	public LaunchProgressImpl(JProgressBar progressBar) {
		// Nine steps span the bar, so with begin called first the bar shows full after the ninth
		// finish, counting launch steps and shared ones alike.
		super(progressBar, 9);
	}

	public void startLaunchingAssessment() {
		start("Launching the assessment");
	}

	public void finishLaunchingAssessment() {
		finish();
	}

	public void startGetSessionInfo() {
		start("Getting the session");
	}

	public void finishGetSessionInfo() {
		finish();
	}

	public void startInitializeResult() {
		start("Reading the session");
	}

	public void finishInitializeResult() {
		finish();
	}

	public void startLoadPka() {
		start("Loading the activity");
	}

	public void finishLoadPka() {
		finish();
	}

	public void startEnablePacketTracer() {
		start("Enabling Packet Tracer");
	}

	public void finishEnablePacketTracer() {
		finish();
	}
}
