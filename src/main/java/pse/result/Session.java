/*
 * Holds a session's time allowed and its event list, which Result reads from and writes to the
 * session element. read builds the matching Event subclass for each child tag and appends it in
 * document order. toElement writes the events back in list order, so a round trip keeps the
 * oldest-first order that getLatestSittingStart and Result.getTimeRemaining walk backward through.
 */
package pse.result;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The session: the time allowed and the events of its sittings, oldest first.
 */
public class Session {

	protected long timeAllowed;
	protected final List<Event> events = new ArrayList<>();

	public long getTimeAllowed() {
		return timeAllowed;
	}

	public void addEvent(Event event) {
		events.add(event);
	}

	public void removeEvent(Event event) {
		events.remove(event);
	}

	public SittingStart getLatestSittingStart() {
		for (int i = events.size() - 1; i >= 0; i--) {
			if (events.get(i) instanceof SittingStart) {
				return (SittingStart) events.get(i);
			}
		}
		return null;
	}

	/**
	 * Sets the client time of the events that have none.
	 */
	public void fillInClientTime(Calendar time) {
		// Every event that lacks a clientTime gets the same given time.
		for (Event event : events) {
			if (event.attributes.get("clientTime") == null) {
				event.setClientTime(time);
			}
		}
	}

	void read(Element element) {
		// getAttribute gives an empty string when the attribute is absent, and parseLong rejects
		// that with NumberFormatException.
		timeAllowed = Long.parseLong(element.getAttribute("timeAllowed"));
		for (Element child : Result.children(element)) {
			Event event = switch (child.getTagName()) {
				case "sittingStart" -> new SittingStart();
				case "sittingEnd" -> new SittingEnd();
				case "sessionEnd" -> new SessionEnd();
				// Any tag other than the three event names stops the whole read.
				default -> throw new IllegalArgumentException("Unknown session event " + child.getTagName());
			};
			event.read(child);
			events.add(event);
		}
	}

	Element toElement(Document doc) {
		Element element = doc.createElement("session");
		element.setAttribute("timeAllowed", Long.toString(timeAllowed));
		for (Event event : events) {
			element.appendChild(event.toElement(doc));
		}
		return element;
	}
}
