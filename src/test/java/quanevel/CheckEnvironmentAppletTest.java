/*
 * Drives CheckEnvironmentApplet through a proxy applet stub and context that answer from a map and
 * record each showDocument URL. The allowed Java versions list only 0.9, and the Packet Tracer
 * home has no player jar. So the check button must open one PTEnvironmentCheck.action URL. Its
 * query must hold the canonical home path and end with both errors joined by a semicolon and a
 * space.
 */
package quanevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;

public class CheckEnvironmentAppletTest {

	@Rule
	public SkeletonServerFolder folder = new SkeletonServerFolder();

	@Test
	public void checkButtonReportsTheHomeAndJoinedErrors() throws Exception {
		File home = folder.newFolder("pt");
		URL page = folder.page;
		List<Object> shown = new ArrayList<>();
		CheckEnvironmentApplet applet = new CheckEnvironmentApplet();
		AppletContext context = DelegatorAppletPatchTest.proxy(AppletContext.class, Map.of(), shown);
		// Parameter values and the getDocumentBase, getCodeBase and getAppletContext results share
		// one map, keyed by parameter name or by method name.
		applet.setStub(DelegatorAppletPatchTest.proxy(AppletStub.class, Map.of("ptaplayerjar", "ptaplayer.jar",
				"ptaplayerlocation", "ext", "skeletonjar", "skel.jar", "allowedjavaversions", "0.9",
				"linuxptdirectories", home.getPath(), "windowsptdirectories", home.getPath(),
				"getDocumentBase", page, "getCodeBase", page, "getAppletContext", context), shown));
		applet.init();
		applet.checkButton.doClick();
		assertEquals(1, shown.size());
		String url = shown.get(0).toString();
		assertTrue(url, url.startsWith(new URL(page, "PTEnvironmentCheck.action?").toString()));
		// The query is decoded before it is searched, since its values travel URL-encoded.
		String query = URLDecoder.decode(url.substring(url.indexOf('?') + 1), StandardCharsets.UTF_8);
		assertTrue(query, query.contains("&PT_DIRECTORY=" + home.getCanonicalPath() + "&"));
		assertTrue(query, query.endsWith("&ERRORS=" + CheckEnvironmentApplet.JRE_VERSION_ERROR + "; "
				+ CheckEnvironmentApplet.NO_PTA_PLAYER_JAR_ERROR));
	}
}
