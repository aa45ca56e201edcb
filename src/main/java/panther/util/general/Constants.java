package panther.util.general;

import java.util.Date;

/**
 * Values the workers share: the load date, the default Packet Tracer versions, the dialog texts,
 * and fillIn for message templates.
 */
public class Constants {

	/** The moment these classes were loaded. */
	public static final Date LOAD_DATE = new Date();

	public static final String[] ALLOWED_PT_VERSIONS = { "5.2" };

	public static final String[] DISALLOWED_PT_VERSIONS = {};

	public static final String[] PACKET_TRACER_CLOSED_MESSAGE = {
		"Packet Tracer has closed or stopped answering.",
		"Your assessment clock has been stopped.",
		"",
		"Choose Yes to launch Packet Tracer again and continue your assessment,",
		"or No to stop here and continue later from your last saved work."
	};

	public static final String[] XPASS_UNAVAILABLE_MESSAGE = {
		"The assessment server can't be reached, so your work can't be saved right now.",
		"Your assessment clock has been stopped.",
		"",
		"Choose Yes to try to reconnect to the server,",
		"or No to end this sitting."
	};

	/**
	 * Puts value in place of each FOO1 in template.
	 */
	public static String fillIn(String template, String value) {
		return template.replace("FOO1", value);
	}
}
