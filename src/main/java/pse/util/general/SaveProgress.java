package pse.util.general;

/**
 * Reports the steps of saving the work: the steps that an autosave and the final save share.
 */
public interface SaveProgress extends Progress {

	void startCloseSession();

	void finishCloseSession();

	void startIosLogExtraction();

	void finishIosLogExtraction();

	void startWorkProductExtractionBytes();

	void finishWorkProductExtractionBytes();

	void startXmlGeneration();

	void finishXmlGeneration();

	void startXmlSubmission();

	void finishXmlSubmission();
}
