/*
 * Holds the student's PKA bytes, IOS log and last autosave time, read from and written to the
 * workProduct element through Result's shared helpers. Result.noteAutoSave fills in all three.
 * toElement writes only the ones that are set, with pka before iosLog.
 */
package pse.result;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The student's work: a PKA, an IOS log, and when an autosave last stored them.
 */
public class WorkProduct {

	protected byte[] pka;
	protected IosLog iosLog;
	protected String savedTime;

	public byte[] getPka() {
		return pka;
	}

	public void setPka(byte[] pka) {
		this.pka = pka;
	}

	public IosLog getOrCreateIosLog() {
		if (iosLog == null) {
			iosLog = new IosLog();
		}
		return iosLog;
	}

	public void setIosLog(IosLog log) {
		iosLog = log;
	}

	void read(Element element) {
		// savedTime stays null when the attribute is absent, so toElement leaves the attribute out
		// rather than writing an empty one.
		savedTime = element.hasAttribute("savedTime") ? element.getAttribute("savedTime") : null;
		pka = Result.readPka(element);
		for (Element child : Result.children(element)) {
			if (child.getTagName().equals("iosLog")) {
				iosLog = new IosLog();
				// Each element child of iosLog becomes one line, whatever its tag.
				for (Element line : Result.children(child)) {
					iosLog.addLine(line.getTextContent());
				}
			}
		}
	}

	Element toElement(Document doc) {
		Element element = doc.createElement("workProduct");
		if (savedTime != null) {
			element.setAttribute("savedTime", savedTime);
		}
		if (pka != null) {
			element.appendChild(Result.pkaElement(doc, pka));
		}
		if (iosLog != null) {
			Element log = doc.createElement("iosLog");
			for (String line : iosLog.getLines()) {
				log.appendChild(doc.createElement("line")).setTextContent(line);
			}
			element.appendChild(log);
		}
		return element;
	}
}
