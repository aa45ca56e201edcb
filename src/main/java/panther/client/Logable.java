package panther.client;

/**
 * Something that shows the lines a program logs.
 */
public interface Logable {

	void log(String message);
}
