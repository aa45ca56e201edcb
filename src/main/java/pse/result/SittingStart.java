package pse.result;

/**
 * The start of a sitting, with the browser, OS and Packet Tracer of the client it ran on.
 */
public class SittingStart extends Event {

	public void setBrowserName(String value) {
		attributes.put("browserName", value);
	}

	public void setBrowserVersion(String value) {
		attributes.put("browserVersion", value);
	}

	public void setOsName(String value) {
		attributes.put("osName", value);
	}

	public void setOsVersion(String value) {
		attributes.put("osVersion", value);
	}

	public void setPtHome(String value) {
		attributes.put("ptHome", value);
	}

	public void setPtVersion(String value) {
		attributes.put("ptVersion", value);
	}
}
