package panther.pep;

import javax.swing.JProgressBar;

import pse.util.general.VerifyProgress;

/**
 * Shows the steps of the checks that come before an assessment may start on a progress bar.
 */
public class VerifyProgressImpl extends ProgressImpl implements VerifyProgress {

	public VerifyProgressImpl(JProgressBar progressBar) {
		super(progressBar, 8);
	}

	public void startPreparation() {
		start("Preparing");
	}

	public void finishPreparation() {
		finish();
	}

	public void startFindPacketTracer() {
		start("Finding Packet Tracer");
	}

	public void finishFindPacketTracer() {
		finish();
	}

	public void startFindPtaFile() {
		start("Finding the PTA file");
	}

	public void finishFindPtaFile() {
		finish();
	}

	public void startCheckPacketTracerVersion() {
		start("Checking the Packet Tracer version");
	}

	public void finishCheckPacketTracerVersion() {
		finish();
	}
}
