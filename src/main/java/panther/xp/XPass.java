package panther.xp;

import java.applet.Applet;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import pse.util.general.ApplicationError;
import pse.util.general.Utilities;

/**
 * The client of the XPass server behind the applet's page: each call is an HTTP request to an
 * *.action relative to the applet's document base, carrying the page's message token.
 */
public class XPass {

	protected static final int TIMEOUT_MS = 30000;

	protected Applet applet;
	protected URL documentBase;
	protected String message;
	protected boolean up = true;

	/**
	 * Keeps the document base and the message token; a missing token is a parameter error.
	 */
	public void initialize(Applet applet, String message) {
		this.applet = applet;
		this.documentBase = applet.getDocumentBase();
		if (message == null || message.trim().length() == 0)
			throw new ApplicationError.ParameterProcessing();
		this.message = message;
	}

	public String getSessionXml() {
		try {
			return call(documentBase, "PTGetSessionXml.action", "", null);
		} catch (IOException e) {
			throw new ApplicationError.GetSessionXml(e);
		}
	}

	public void putAutoSaveXml(String xml) {
		try {
			call(documentBase, "PTPutAutoSaveXml.action", "", xml);
		} catch (IOException e) {
			throw new ApplicationError.PutSessionXml(e);
		}
	}

	public void putResultXml(String xml) {
		try {
			call(documentBase, "PTPutResultXml.action", "", xml);
		} catch (IOException e) {
			throw new ApplicationError.SaveXmlPosting(e);
		}
	}

	public void putUnscorableXml(String xml) {
		try {
			call(documentBase, "PTPutUnscorableXml.action", "", xml);
		} catch (IOException e) {
			throw new ApplicationError.SaveXmlPosting(e);
		}
	}

	/**
	 * Posts the error's stack trace to the server; a failure to report is only logged, so the
	 * caller can still show the error page.
	 */
	public void reportGeneralError(URL documentBase, String tag, Throwable t) {
		try {
			call(documentBase, "PTReportError.action", "errortype=" + encode(tag) + "&", stackTrace(t));
		} catch (Throwable thr) {
			Utilities.checkSwallow(thr);
		}
	}

	public boolean isUp() {
		return up;
	}

	/**
	 * Pings the server; when it answers, XPass is up again.
	 */
	public boolean reestablish() {
		try {
			call(documentBase, "PTPing.action", "", null);
			up = true;
		} catch (IOException e) {
			Utilities.checkSwallow(e);
		}
		return up;
	}

	/**
	 * The applet parameter autosavedelay (seconds, default 300) in milliseconds.
	 */
	public long getAutoSaveDelay() {
		try {
			return 1000L * Long.parseLong(applet.getParameter("autosavedelay").trim());
		} catch (RuntimeException e) {
			return 300000L;
		}
	}

	public URL getExamURL() {
		return url(documentBase, "PTExam.action", "");
	}

	public URL getNoPacketTracerURL() {
		return url(documentBase, "PTNoPacketTracer.action", "");
	}

	public URL getPtaMissingURL(String authentication, String location) {
		return url(documentBase, "PTPtaMissing.action", "authentication=" + encode(authentication) + "&location=" + encode(location) + "&");
	}

	public URL getGeneralErrorURL(URL documentBase, String tag, Throwable t) {
		return url(documentBase, "PTGeneralError.action", "errortype=" + encode(tag) + "&error=" + encode(stackTrace(t)) + "&");
	}

	public URL getInterruptedURL() {
		return url(documentBase, "PTInterrupted.action", "");
	}

	public URL getSubmitURL() {
		return url(documentBase, "PTSubmitted.action", "");
	}

	public URL getUnscorableURL() {
		return url(documentBase, "PTUnscorable.action", "");
	}

	/**
	 * action?<query>message=<token> (no token before initialize has one), relative to base; query
	 * is empty or ends with "&".
	 */
	protected URL url(URL base, String action, String query) {
		try {
			return new URL(base, action + "?" + query + (message == null ? "" : "message=" + encode(message)));
		} catch (MalformedURLException e) {
			throw new ApplicationError(e);
		}
	}

	/**
	 * Sends the request (a POST of body when there is one, else a GET) and returns the answer; a
	 * failure marks XPass down.
	 */
	protected String call(URL base, String action, String query, String body) throws IOException {
		try {
			HttpURLConnection connection = (HttpURLConnection) url(base, action, query).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException(action + " answered " + connection.getResponseCode());
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			up = false;
			throw e;
		}
	}

	protected static String encode(String value) {
		return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
	}

	protected static String stackTrace(Throwable t) {
		return quanevel.Utilities.toString(t);
	}
}
