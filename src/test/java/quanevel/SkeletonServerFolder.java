package quanevel;

import java.io.File;
import java.net.URL;

import org.junit.rules.TemporaryFolder;

/**
 * A temporary folder holding a server folder with skel.jar beside its page.html, for applets that
 * download the skeleton; java.io.tmpdir points into the folder while the test runs.
 */
public class SkeletonServerFolder extends TemporaryFolder {

	URL page;
	private String oldTemp;

	protected void before() throws Throwable {
		super.before();
		File server = newFolder("server");
		new File(server, "skel.jar").createNewFile();
		page = new URL(server.toURI().toURL(), "page.html");
		oldTemp = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", newFolder("tmp").getPath());
	}

	protected void after() {
		System.setProperty("java.io.tmpdir", oldTemp);
		super.after();
	}
}
