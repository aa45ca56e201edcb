package pse.result;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * An event of a session: an element named after its class (sittingStart, sittingEnd, sessionEnd)
 * whose attributes hold its values, times in milliseconds.
 */
public class Event {

	protected final Map<String, String> attributes = new LinkedHashMap<>();

	public void setClientTime(Calendar time) {
		attributes.put("clientTime", Long.toString(time.getTimeInMillis()));
	}

	/**
	 * Marks the server time for the server to fill in.
	 */
	public void setServerTimeForFillIn() {
		attributes.put("serverTime", "fillin");
	}

	public void setTimeRemaining(long ms) {
		attributes.put("timeRemaining", Long.toString(ms));
	}

	public void setTimeUsed(long ms) {
		attributes.put("timeUsed", Long.toString(ms));
	}

	void read(Element element) {
		NamedNodeMap map = element.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			Node attribute = map.item(i);
			attributes.put(attribute.getNodeName(), attribute.getNodeValue());
		}
	}

	Element toElement(Document doc) {
		String name = getClass().getSimpleName();
		Element element = doc.createElement(Character.toLowerCase(name.charAt(0)) + name.substring(1));
		for (Map.Entry<String, String> entry : attributes.entrySet()) {
			if (entry.getValue() != null) {
				element.setAttribute(entry.getKey(), entry.getValue());
			}
		}
		return element;
	}
}
