package pse.result;

import java.util.Calendar;

/**
 * The session: the time allowed and the events of its sittings.
 */
public class Session {

	public long getTimeAllowed() { throw new UnsupportedOperationException("issue 4: Session XML"); }
	public void addEvent(Event event) { throw new UnsupportedOperationException("issue 4: Session XML"); }
	public void removeEvent(Event event) { throw new UnsupportedOperationException("issue 4: Session XML"); }
	public SittingStart getLatestSittingStart() { throw new UnsupportedOperationException("issue 4: Session XML"); }
	public void fillInClientTime(Calendar time) { throw new UnsupportedOperationException("issue 4: Session XML"); }
}
