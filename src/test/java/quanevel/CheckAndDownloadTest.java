/*
 * Checks where DelegatorApplet.checkAndDownloadIfPossible finds a jar. It looks in the Packet
 * Tracer folder first, then in java.io.tmpdir. It downloads from the page's folder only when the
 * player features string lists autodownload. SkeletonServerFolder points java.io.tmpdir into the
 * temporary folder, so the temp copy made here stays inside it.
 */
package quanevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;

public class CheckAndDownloadTest {

	@Rule
	public SkeletonServerFolder folder = new SkeletonServerFolder();

	@Test
	public void ptFolderThenTempFolderThenDownloadOnlyWithAutodownload() throws Exception {
		File ptFolder = folder.newFolder("pt");
		File tempFolder = new File(System.getProperty("java.io.tmpdir"));
		URL base = folder.page;
		Files.writeString(new File(folder.getRoot(), "server/a.jar").toPath(), "served");
		try {
			DelegatorApplet applet = new DelegatorApplet();
			Utilities.setPtaPlayerFeaturesString("");
			// With no copy anywhere and no autodownload feature, the result is null.
			assertNull(applet.checkAndDownloadIfPossible(ptFolder, "a.jar", base));

			File inTemp = new File(tempFolder, "a.jar");
			Files.writeString(inTemp.toPath(), "temp");
			assertEquals(inTemp, applet.checkAndDownloadIfPossible(ptFolder, "a.jar", base));
			// Only root can hand the file to another user; a temp copy owned by someone else must
			// not be used.
			if (System.getProperty("user.name").equals("root")) {
				Files.setOwner(inTemp.toPath(), inTemp.toPath().getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName("nobody"));
				assertNull("another user's file", applet.checkAndDownloadIfPossible(ptFolder, "a.jar", base));
			}

			File inPt = new File(ptFolder, "a.jar");
			Files.writeString(inPt.toPath(), "pt");
			assertEquals(inPt, applet.checkAndDownloadIfPossible(ptFolder, "a.jar", base));

			inPt.delete();
			inTemp.delete();
			Utilities.setPtaPlayerFeaturesString("other, autodownload");
			// With autodownload, the jar is fetched from server/a.jar beside the page and saved in
			// the Packet Tracer folder.
			assertEquals(inPt, applet.checkAndDownloadIfPossible(ptFolder, "a.jar", base));
			assertEquals("served", Files.readString(inPt.toPath()));
		} finally {
			// The features string is set through a static call, so it is reset here for later
			// tests.
			Utilities.setPtaPlayerFeaturesString("");
		}
	}
}
