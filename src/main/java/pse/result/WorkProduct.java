package pse.result;

/**
 * The student's work: a PKA and an IOS log.
 */
public class WorkProduct {

	public IosLog getOrCreateIosLog() { throw new UnsupportedOperationException("issue 4: Session XML"); }
	public void setIosLog(IosLog log) { throw new UnsupportedOperationException("issue 4: Session XML"); }
}
