package apicore.util;

/**
 * Prints the link's informational messages to standard output and its errors to standard error.
 */
public class Logger {

	public static void info(String message) {
		System.out.println(message);
	}

	public static void error(String message) {
		System.err.println(message);
	}
}
