/*
 * Launches Packet Tracer from a temporary home made by StandInHome and drives it over IPC. The
 * test loads bytes, reads them back, collects the IOS log and shuts it down. Other tests check the
 * search for a free IPC port and a launch from a home without an executable.
 */
package pse.pt;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pse.result.IosLog;
import pse.util.general.ApplicationError;
import pse.util.general.InterruptProgressHandler;
import quanevel.PacketTracerLocator;

/**
 * Packet Tracer launched as the stand-in from a temporary home.
 */
public class PacketTracerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void launchedStandInHandsBackTheLoadedBytes() throws Exception {
		File home = StandInHome.create(folder.getRoot());
		// Searches for a free IPC port starting at 39000.
		PacketTracer pt = new PacketTracer("localhost", PacketTracer.findOpenIpcPort(39000), false);
		pt.launch(new PacketTracerLocator(null, home.getPath()));
		pt.connect();
		assertFalse(pt.isPka());
		// Includes 0 and -1, so byte values outside printable text must survive the round trip.
		byte[] bytes = { 1, 2, 3, 0, -1 };
		assertTrue(pt.loadBytes(bytes, "activity"));
		assertTrue(pt.isPka());
		assertArrayEquals(bytes, pt.extractBytes());
		IosLog start = new IosLog();
		start.addLine("earlier sitting");
		IosLog log = pt.getIosLog(new InterruptProgressHandler(), start);
		assertEquals("earlier sitting", log.getLines().get(0));
		// The returned log is the starting line followed by four lines from Packet Tracer, and the
		// starting log itself stays unchanged.
		assertEquals(5, log.getLines().size());
		assertEquals(Arrays.asList("earlier sitting"), start.getLines());
		pt.shutDown();
		assertFalse(pt.isUp());
		// shutDown must end the launched process as well; waitFor allows it ten seconds.
		assertTrue(pt.process.waitFor(10, TimeUnit.SECONDS));
	}

	@Test
	public void findOpenIpcPortSkipsATakenPort() throws Exception {
		try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// A port already bound on loopback is skipped, and the search moves on to a higher
			// number.
			assertTrue(PacketTracer.findOpenIpcPort(taken.getLocalPort()) > taken.getLocalPort());
		}
	}

	@Test(expected = ApplicationError.PacketTracerLaunch.class)
	public void launchWithoutAnExecutableFails() {
		// The bare temporary folder has no bin/PacketTracer5 to run.
		new PacketTracer("localhost", 39000, false).launch(new PacketTracerLocator(null, folder.getRoot().getPath()));
	}
}
