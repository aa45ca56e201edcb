/*
 * Checks that DelegatorApplet opens the general error page naming the missing files when a listed
 * player patch jar is absent. It uses proxies for the applet stub and context. The proxy helper is
 * shared with CheckEnvironmentAppletTest.
 */
package quanevel;

import static org.junit.Assert.assertEquals;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;

public class DelegatorAppletPatchTest {

	@Rule
	public SkeletonServerFolder folder = new SkeletonServerFolder();

	/**
	 * Builds a dynamic proxy of an interface. getParameter looks its argument up in answers, and
	 * any other method looks up its own name, so unmapped calls return null. showDocument calls
	 * also record their URL in shown.
	 */
	static <T> T proxy(Class<T> type, Map<String, Object> answers, List<Object> shown) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
			if (method.getName().equals("showDocument"))
				shown.add(args[0]);
			return method.getName().equals("getParameter") ? answers.get(args[0]) : answers.get(method.getName());
		}));
	}

	@Test
	public void missingPatchFileOpensTheGeneralErrorPage() throws Exception {
		File home = folder.newFolder("pt");
		new File(home, "ext").mkdir();
		// An empty but valid player jar in home/ext satisfies ptaplayerjar and ptaplayerlocation,
		// so only p1.jar is missing.
		new JarOutputStream(new FileOutputStream(new File(home, "ext/ptaplayer.jar"))).close();
		URL page = folder.page;
		List<Object> shown = new ArrayList<>();
		DelegatorApplet applet = new DelegatorApplet();
		AppletContext context = proxy(AppletContext.class, Map.of(), shown);
		applet.setStub(proxy(AppletStub.class, Map.of("ptaplayerjar", "ptaplayer.jar", "ptaplayerlocation", "ext",
				"ptaplayerpatches", "p1.jar", "skeletonjar", "skel.jar", "workerclass", "panther.pep.IipLaunchWorker",
				"linuxptdirectories", home.getPath(), "windowsptdirectories", home.getPath(),
				"getDocumentBase", page, "getCodeBase", page, "getAppletContext", context), shown));
		applet.init();
		applet.start();
		// Exactly one page must be opened: the error page listing p1.jar.
		assertEquals(List.of(new URL(page, "PTGeneralError.action?errortype=ptaplayerpatchfilesmissing&missingfiles=p1.jar")), shown);
	}
}
