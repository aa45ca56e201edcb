package pse.result;

import java.util.Calendar;

/**
 * A session XML: the session, the activity and the work product.
 */
public class Result {

	public void read(String sourceName, String xml) throws Exception { throw new UnsupportedOperationException("issue 4: Session XML"); }
	public String toXmlStringWithDocType() throws Exception { throw new UnsupportedOperationException("issue 4: Session XML"); }
	public Session getSession() { throw new UnsupportedOperationException("issue 4: Session XML"); }
	public long getTimeRemaining() { throw new UnsupportedOperationException("issue 4: Session XML"); }
	public byte[] getLatestPkaBytes() throws Exception { throw new UnsupportedOperationException("issue 4: Session XML"); }
	public WorkProduct getWorkProduct() { throw new UnsupportedOperationException("issue 4: Session XML"); }
	public WorkProduct getOrCreateWorkProduct() { throw new UnsupportedOperationException("issue 4: Session XML"); }
	public void noteAutoSave(byte[] pka, IosLog log, Calendar time) { throw new UnsupportedOperationException("issue 4: Session XML"); }
}
