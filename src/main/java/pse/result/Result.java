/*
 * Reads a result XML document into a Session, the activity's PKA bytes and a WorkProduct, and
 * writes them back as XML that starts with a DOCTYPE line. read sends each child of the root, by
 * tag, to Session.read, readPka or WorkProduct.read, and toXmlStringWithDocType asks the same
 * objects for their elements in that order. Session and WorkProduct also use the static children,
 * pkaElement and readPka helpers, so every part walks and encodes XML the same way. A session must
 * be read or set before writing, because the writer always serializes it.
 */
package pse.result;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A session XML: the session, the activity's PKA and the work product. It is plain XML after a
 * DOCTYPE line, with PKA bytes in Base64 and times in milliseconds.
 */
public class Result {

	protected Session session;
	protected byte[] activityPka;
	protected WorkProduct workProduct;

	/**
	 * Children are read before the root tag is checked, so a bad session or bad Base64 throws its
	 * own exception first. A repeated child tag overwrites the earlier one, and unknown tags are
	 * skipped.
	 */
	public void read(String sourceName, String xml) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		for (Element child : children(root)) {
			if (child.getTagName().equals("session")) {
				session = new Session();
				session.read(child);
			} else if (child.getTagName().equals("activity")) {
				activityPka = readPka(child);
			} else if (child.getTagName().equals("workProduct")) {
				workProduct = new WorkProduct();
				workProduct.read(child);
			}
		}
		if (!root.getTagName().equals("result") || (session == null)) {
			throw new IllegalArgumentException(sourceName + " is not a result with a session");
		}
	}

	public String toXmlStringWithDocType() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("result");
		doc.appendChild(root);
		// Throws NullPointerException when no session was read or set.
		root.appendChild(session.toElement(doc));
		if (activityPka != null) {
			root.appendChild(doc.createElement("activity")).appendChild(pkaElement(doc, activityPka));
		}
		if (workProduct != null) {
			root.appendChild(workProduct.toElement(doc));
		}
		// The XML declaration is turned off and the DOCTYPE line is added by hand, so the output
		// starts with "<!DOCTYPE result>" followed by the root element.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter out = new StringWriter();
		transformer.transform(new DOMSource(doc), new StreamResult(out));
		return "<!DOCTYPE result>\n" + out;
	}

	public Session getSession() {
		return session;
	}

	/**
	 * Needed by PantherEngine, which builds the final result around the session.
	 */
	public void setSession(Session session) {
		this.session = session;
	}

	/**
	 * The newest sitting end's time remaining, else the time allowed.
	 */
	public long getTimeRemaining() {
		// Walks backward so the newest SittingEnd wins; with events [start, end(900000), start] it
		// returns 900000. A SittingEnd without a timeRemaining attribute makes parseLong throw
		// NumberFormatException.
		for (int i = session.events.size() - 1; i >= 0; i--) {
			Event event = session.events.get(i);
			if (event instanceof SittingEnd) {
				return Long.parseLong(event.attributes.get("timeRemaining"));
			}
		}
		return session.getTimeAllowed();
	}

	/**
	 * The work product's PKA if one was saved, else the activity's.
	 */
	public byte[] getLatestPkaBytes() throws Exception {
		// An empty work-product PKA counts as none, so a zero-length array falls back to the
		// activity PKA.
		byte[] pka = ((workProduct != null) && (workProduct.pka != null) && (workProduct.pka.length > 0))
				? workProduct.pka : activityPka;
		if ((pka == null) || (pka.length == 0)) {
			throw new IllegalStateException("The session XML holds no PKA");
		}
		return pka;
	}

	public WorkProduct getWorkProduct() {
		return workProduct;
	}

	public WorkProduct getOrCreateWorkProduct() {
		if (workProduct == null) {
			workProduct = new WorkProduct();
		}
		return workProduct;
	}

	public void noteAutoSave(byte[] pka, IosLog log, Calendar time) {
		WorkProduct product = getOrCreateWorkProduct();
		product.setPka(pka);
		product.setIosLog(log);
		// Stored as a millisecond string so that WorkProduct.toElement can write it straight into
		// the savedTime attribute.
		product.savedTime = Long.toString(time.getTimeInMillis());
	}

	static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<>();
		// Keeps only element nodes, so whitespace text and comments between tags never reach the
		// tag dispatch.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				list.add((Element) node);
			}
		}
		return list;
	}

	static Element pkaElement(Document doc, byte[] pka) {
		Element element = doc.createElement("pka");
		element.setTextContent(Base64.getEncoder().encodeToString(pka));
		return element;
	}

	/**
	 * The bytes of the element's pka, or null when it has none.
	 */
	static byte[] readPka(Element parent) {
		NodeList list = parent.getElementsByTagName("pka");
		// getElementsByTagName searches all descendants, so the first pka in document order is
		// used even when it is nested deeper. The MIME decoder accepts line breaks, which the
		// basic encoder in pkaElement never writes.
		return (list.getLength() == 0) ? null : Base64.getMimeDecoder().decode(list.item(0).getTextContent());
	}
}
