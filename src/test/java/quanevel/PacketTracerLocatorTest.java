/*
 * Checks the order in which PacketTracerLocator picks a home. The first named environment variable
 * that is set wins, then the first listed directory that exists, and null is returned when neither
 * gives one. It also checks that executableExists looks for bin/PacketTracer5.
 */
package quanevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PacketTracerLocatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void variableThenDirectoryThenNothing() throws Exception {
		// the build points PT_LAUNCH_DIR at target/pt-home
		File variableHome = new File(System.getenv("PT_LAUNCH_DIR"));
		variableHome.mkdirs();
		File directoryHome = folder.newFolder("pt");
		// The first directory does not exist, so the second must be chosen.
		String directories = new File(folder.getRoot(), "missing") + "," + directoryHome;

		// The variable that is not set is skipped in favour of the next one.
		assertEquals(variableHome, new PacketTracerLocator("NO_SUCH_VARIABLE,PT_LAUNCH_DIR", directories).getHomeDirectory());
		PacketTracerLocator locator = new PacketTracerLocator("NO_SUCH_VARIABLE", directories);
		assertEquals(directoryHome, locator.getHomeDirectory());
		assertFalse(locator.executableExists());
		new File(directoryHome, "bin").mkdir();
		new File(directoryHome, "bin/PacketTracer5").createNewFile();
		assertTrue(locator.executableExists());
		assertNull(new PacketTracerLocator(null, null).getHomeDirectory());
	}
}
