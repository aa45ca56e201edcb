package pse.result;

import java.util.Calendar;

/**
 * An event of a session.
 */
public class Event {

	public void setClientTime(Calendar time) { throw new UnsupportedOperationException("issue 4: Session XML"); }
	public void setServerTimeForFillIn() { throw new UnsupportedOperationException("issue 4: Session XML"); }
	public void setTimeRemaining(long ms) { throw new UnsupportedOperationException("issue 4: Session XML"); }
	public void setTimeUsed(long ms) { throw new UnsupportedOperationException("issue 4: Session XML"); }
}
