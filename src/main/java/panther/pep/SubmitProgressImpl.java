package panther.pep;

import javax.swing.JProgressBar;

import pse.util.general.SubmitProgress;

/**
 * Shows the steps of submitting an assessment on a progress bar.
 */
public class SubmitProgressImpl extends ProgressImpl implements SubmitProgress {

	public SubmitProgressImpl(JProgressBar progressBar) {
		super(progressBar, 9);
	}

	public void startSubmittingAssessment() {
		start("Submitting the assessment");
	}

	public void finishSubmittingAssessment() {
		finish();
	}
}
