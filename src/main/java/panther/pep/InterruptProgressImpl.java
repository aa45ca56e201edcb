package panther.pep;

import javax.swing.JProgressBar;

import pse.util.general.InterruptProgress;

/**
 * Shows the steps of saving an assessment to continue it later on a progress bar.
 */
public class InterruptProgressImpl extends ProgressImpl implements InterruptProgress {

	public InterruptProgressImpl(JProgressBar progressBar) {
		super(progressBar, 9);
	}

	public void startInterruptingAssessment() {
		start("Interrupting the assessment");
	}

	public void finishInterruptingAssessment() {
		finish();
	}
}
