package pse.util.general;

/**
 * Reports the steps of a long piece of work; each step is started and then finished.
 */
public interface Progress {

	void begin();

	void end();
}
