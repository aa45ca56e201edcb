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
import org.junit.rules.TemporaryFolder;

public class CheckEnvironmentAppletTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void checkButtonReportsTheHomeAndJoinedErrors() throws Exception {
		File home = folder.newFolder("pt");
		File server = folder.newFolder("server");
		new File(server, "skel.jar").createNewFile();
		URL page = new URL(server.toURI().toURL(), "page.html");
		String oldTemp = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", folder.newFolder("tmp").getPath());
		List<Object> shown = new ArrayList<>();
		try {
			CheckEnvironmentApplet applet = new CheckEnvironmentApplet();
			AppletContext context = DelegatorAppletPatchTest.proxy(AppletContext.class, Map.of(), shown);
			applet.setStub(DelegatorAppletPatchTest.proxy(AppletStub.class, Map.of("ptaplayerjar", "ptaplayer.jar",
					"ptaplayerlocation", "ext", "skeletonjar", "skel.jar", "allowedjavaversions", "0.9",
					"linuxptdirectories", home.getPath(), "windowsptdirectories", home.getPath(),
					"getDocumentBase", page, "getCodeBase", page, "getAppletContext", context), shown));
			applet.init();
			applet.checkButton.doClick();
		} finally {
			System.setProperty("java.io.tmpdir", oldTemp);
		}
		assertEquals(1, shown.size());
		String url = shown.get(0).toString();
		assertTrue(url, url.startsWith(new URL(page, "PTEnvironmentCheck.action?").toString()));
		String query = URLDecoder.decode(url.substring(url.indexOf('?') + 1), StandardCharsets.UTF_8);
		assertTrue(query, query.contains("&PT_DIRECTORY=" + home.getCanonicalPath() + "&"));
		assertTrue(query, query.endsWith("&ERRORS=" + CheckEnvironmentApplet.JRE_VERSION_ERROR + "; "
				+ CheckEnvironmentApplet.NO_PTA_PLAYER_JAR_ERROR));
	}
}
