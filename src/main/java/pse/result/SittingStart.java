package pse.result;

public class SittingStart extends Event {

	public void setBrowserName(String value) { throw new UnsupportedOperationException("issue 4: Session XML"); }
	public void setBrowserVersion(String value) { throw new UnsupportedOperationException("issue 4: Session XML"); }
	public void setOsName(String value) { throw new UnsupportedOperationException("issue 4: Session XML"); }
	public void setOsVersion(String value) { throw new UnsupportedOperationException("issue 4: Session XML"); }
	public void setPtHome(String value) { throw new UnsupportedOperationException("issue 4: Session XML"); }
	public void setPtVersion(String value) { throw new UnsupportedOperationException("issue 4: Session XML"); }
}
