// Stands in for the web browser and its applet plug-in: hosts the <applet> of a page in a window and
// follows showDocument to the next page.
package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Usage: Browser PAGE-URL. Each page opens in its own window; a page with an applet gets the
 * applet loaded from its archive jars (relative to the page) by a class loader over the platform
 * class loader, init() and start(), and stop() then destroy() when its window closes. The browser
 * exits once no window is left.
 */
@SuppressWarnings("removal")
public class Browser {

	static final Pattern TAG = Pattern.compile("<(applet|param)\\s([^>]*)>", Pattern.CASE_INSENSITIVE);
	static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");
	static int windows;

	public static void main(String[] args) throws Exception {
		open(new URL(args[0]));
	}

	/** Fetches the page and shows it, hosting its applet if it has one. */
	static void open(URL page) {
		try {
			String html;
			try (InputStream in = page.openStream()) {
				html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			Map<String, String> applet = null, params = new HashMap<>();
			for (Matcher m = TAG.matcher(html); m.find();) {
				Map<String, String> attributes = attributes(m.group(2));
				if (m.group(1).equalsIgnoreCase("applet"))
					applet = attributes;
				else if (applet != null)
					params.put(attributes.get("name").toLowerCase(), attributes.get("value"));
			}
			if (applet == null)
				show(page, html);
			else
				host(page, applet, params);
		} catch (Exception e) {
			System.out.println("Browser: cannot show " + page + ": " + e);
			e.printStackTrace(System.out);
			if (windows == 0)
				System.exit(1);
		}
	}

	static Map<String, String> attributes(String text) {
		Map<String, String> map = new HashMap<>();
		for (Matcher m = ATTRIBUTE.matcher(text); m.find();)
			map.put(m.group(1).toLowerCase(), m.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&amp;", "&"));
		return map;
	}

	static void host(URL page, Map<String, String> tag, Map<String, String> params) throws Exception {
		String[] archives = tag.getOrDefault("archive", "").split(",");
		URL[] urls = new URL[archives.length];
		for (int i = 0; i < archives.length; i++)
			urls[i] = new URL(page, archives[i].trim());
		ClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
		String code = tag.get("code").replaceAll("\\.class$", "").replace('/', '.');
		Applet applet = (Applet) loader.loadClass(code).getDeclaredConstructor().newInstance();
		URL codeBase = new URL(page, tag.getOrDefault("codebase", "."));
		boolean[] active = new boolean[1];
		AppletContext context = new AppletContext() {
			// Returns null, unlike a browser's applet context, which creates a clip for the URL.
			public AudioClip getAudioClip(URL url) { return null; }
			public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
			// Always null here, while a browser's applet context returns the page's applet of that
			// name.
			public Applet getApplet(String name) { return null; }
			public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singleton(applet)); }
			public void showDocument(URL url) {
				System.out.println("showDocument: " + url);
				new Thread(() -> open(url), "page " + url).start();
			}
			// The target is ignored and the page opens in a new window, where a browser shows it
			// in the named target.
			public void showDocument(URL url, String target) { showDocument(url); }
			public void showStatus(String status) { System.out.println("status: " + status); }
			// setStream keeps nothing and getStream gives null, whereas an applet context stores
			// each stream under its key.
			public void setStream(String key, InputStream stream) { }
			public InputStream getStream(String key) { return null; }
			public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
		};
		applet.setStub(new AppletStub() {
			public boolean isActive() { return active[0]; }
			public URL getDocumentBase() { return page; }
			public URL getCodeBase() { return codeBase; }
			public String getParameter(String name) { return params.get(name.toLowerCase()); }
			public AppletContext getAppletContext() { return context; }
			// Resize requests are ignored, where a browser plug-in would resize the applet's area.
			public void appletResize(int width, int height) { }
		});
		JFrame frame = window(page, applet, new Dimension(Integer.parseInt(tag.get("width")), Integer.parseInt(tag.get("height"))));
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				new Thread(() -> {
					try {
						active[0] = false;
						applet.stop();
						applet.destroy();
					} finally {
						closed(frame);
					}
				}, "close " + page).start();
			}
		});
		applet.init();
		SwingUtilities.invokeLater(frame::validate);
		applet.start();
		active[0] = true;
		SwingUtilities.invokeLater(frame::validate);
	}

	static void show(URL page, String html) throws Exception {
		JEditorPane pane = new JEditorPane("text/html", html);
		pane.setEditable(false);
		JFrame frame = window(page, new JScrollPane(pane), new Dimension(600, 300));
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closed(frame);
			}
		});
	}

	/** A window of the given inner size, whatever its content shows at first. */
	static JFrame window(URL page, java.awt.Component content, Dimension size) throws Exception {
		JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new JFrame(page.toString());
			frame[0].setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			frame[0].add(content);
			((javax.swing.JComponent) frame[0].getContentPane()).setPreferredSize(size);
			frame[0].pack();
			frame[0].setVisible(true);
		});
		synchronized (Browser.class) {
			windows++;
		}
		return frame[0];
	}

	static synchronized void closed(JFrame frame) {
		SwingUtilities.invokeLater(frame::dispose);
		if (--windows == 0)
			System.exit(0);
	}
}
