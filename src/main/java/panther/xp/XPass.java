package panther.xp;

import java.applet.Applet;
import java.net.URL;

/**
 * The client of the XPass server behind the applet's page.
 */
public class XPass {

	public void initialize(Applet applet, String message) { throw new UnsupportedOperationException("issue 5: XPass"); }
	public String getSessionXml() { throw new UnsupportedOperationException("issue 5: XPass"); }
	public void putAutoSaveXml(String xml) { throw new UnsupportedOperationException("issue 5: XPass"); }
	public void putResultXml(String xml) { throw new UnsupportedOperationException("issue 5: XPass"); }
	public void putUnscorableXml(String xml) { throw new UnsupportedOperationException("issue 5: XPass"); }
	public void reportGeneralError(URL documentBase, String tag, Throwable t) { throw new UnsupportedOperationException("issue 5: XPass"); }
	public boolean isUp() { throw new UnsupportedOperationException("issue 5: XPass"); }
	public boolean reestablish() { throw new UnsupportedOperationException("issue 5: XPass"); }
	public long getAutoSaveDelay() { throw new UnsupportedOperationException("issue 5: XPass"); }
	public URL getExamURL() { throw new UnsupportedOperationException("issue 5: XPass"); }
	public URL getNoPacketTracerURL() { throw new UnsupportedOperationException("issue 5: XPass"); }
	public URL getPtaMissingURL(String authentication, String location) { throw new UnsupportedOperationException("issue 5: XPass"); }
	public URL getGeneralErrorURL(URL documentBase, String tag, Throwable t) { throw new UnsupportedOperationException("issue 5: XPass"); }
	public URL getInterruptedURL() { throw new UnsupportedOperationException("issue 5: XPass"); }
	public URL getSubmitURL() { throw new UnsupportedOperationException("issue 5: XPass"); }
	public URL getUnscorableURL() { throw new UnsupportedOperationException("issue 5: XPass"); }
}
