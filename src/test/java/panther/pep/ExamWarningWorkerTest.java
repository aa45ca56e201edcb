/*
 * Checks ExamWarningWorker's Packet Tracer version check through a fake whose getVersion returns a
 * set version after a set delay. A version matching a disallowed prefix is rejected even when an
 * allowed prefix matches too, and a version matching no allowed prefix is rejected. A getVersion
 * call that outlasts the one-second limit becomes a connect time-out.
 */
package panther.pep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import pse.pt.PacketTracer;
import pse.util.general.ApplicationError;
import quanevel.JreInfo;

public class ExamWarningWorkerTest {

	static class VersionedPacketTracer extends PacketTracer {
		String version;
		long delayMs;
		/**
		 * Set when the sleeping getVersion is interrupted; volatile because the thread running
		 * getVersion writes it and the test thread reads it.
		 */
		volatile boolean interrupted;

		VersionedPacketTracer(String version, long delayMs) {
			super("localhost", 1, true);
			this.version = version;
			this.delayMs = delayMs;
		}

		public String getVersion() {
			try {
				Thread.sleep(delayMs);
			} catch (InterruptedException e) {
				interrupted = true;
			}
			return version;
		}
	}

	ExamWarningWorker worker(String version, long delayMs) {
		ExamWarningWorker worker = new ExamWarningWorker();
		worker.allowedPtVersions = new String[] { "5.2" };
		worker.disallowedPtVersions = new String[] { "5.2.1" };
		worker.maximumPacketTracerVersionCheckTimeInSeconds = 1;
		worker.packetTracer = new VersionedPacketTracer(version, delayMs);
		return worker;
	}

	void assertRejected(String version) {
		try {
			worker(version, 0).checkPacketTracerVersion();
			fail(version + " accepted");
		} catch (ApplicationError.PacketTracerVersionProblem expected) {
		}
	}

	@Test
	public void disallowedPrefixWinsOverAllowedOne() {
		worker("5.2.3", 0).checkPacketTracerVersion();
		// An accepted version is also recorded as the dynamic ptVersion value of the JreInfo sole
		// instance.
		assertEquals("5.2.3", JreInfo.soleInstance().ptVersion().getDynamicValue());
		assertRejected("5.2.1x");
		// 5.3.0 starts with no allowed prefix.
		assertRejected("5.3.0");
	}

	@Test
	public void versionCallOutlastingMaxTimeIsConnectTimeOut() throws Exception {
		ExamWarningWorker worker = worker("5.2.3", 5000);
		long start = System.nanoTime();
		try {
			worker.checkPacketTracerVersion();
			fail("no time-out");
		} catch (ApplicationError.PacketTracerConnectTimeOut expected) {
		}
		// The check must give up after about the one-second limit, well before the five-second
		// sleep ends; three seconds leaves slack.
		assertTrue(System.nanoTime() - start < 3000000000L);
		// Gives the abandoned call time to be interrupted and set its flag.
		Thread.sleep(200);
		assertTrue("the strict action interrupts the late call",
				((VersionedPacketTracer) worker.packetTracer).interrupted);
	}
}
