/*
 * Checks how ExamWorker.handleTopLevelThrowable maps each failure to an error id. It uses a
 * subclass that records the id passed to simpleError and the reason passed to xpassUnavailable
 * instead of acting on them. Besides the table of error kinds, it checks that nothing is reported
 * once launchCompleted is set. It also checks that a closed Packet Tracer session, or a session
 * server that cannot be reached while launching, yields no error id.
 */
package panther.pep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.zip.ZipException;

import javax.swing.JProgressBar;

import org.junit.Test;

import apicore.ptmp.PTSessionClosedError;
import panther.xp.XPass;
import pse.util.general.ApplicationError;
import quanevel.DelegatorApplet;

public class ExamWorkerErrorTest {

	static class RecordingWorker extends ExamWorker {
		String code;
		Throwable unavailable;

		/**
		 * Records only the id; the reason is dropped.
		 */
		protected void simpleError(String errorId, Throwable reason) {
			code = errorId;
		}

		protected void xpassUnavailable(Throwable reason) {
			unavailable = reason;
		}
	}

	@Test
	public void eachErrorKindGetsItsErrorType() {
		// Pairs of a throwable and its expected id, read two at a time. A GetSessionXml caused by
		// a ZipException maps to nopka rather than getsessionxml, and a plain
		// IllegalStateException maps to unknownjavaerror.
		Object[] cases = {
			new ApplicationError.GetSessionXml(new ZipException()), "nopka",
			new ApplicationError.GetSessionXml(new RuntimeException()), "getsessionxml",
			new ApplicationError.IpcError(), "ipcerror",
			new ApplicationError.NoIpcPort(), "noipcport",
			new ApplicationError.NoPka(), "nopka",
			new ApplicationError.PacketTracerConnectTimeOut(), "ptconnecttimeout",
			new ApplicationError.PacketTracerLaunch(), "ptlaunch",
			new ApplicationError.PacketTracerVersionProblem(), "ptversionproblem",
			new ApplicationError.ParameterProcessing(), "parameterprocessing",
			new ApplicationError.PkaVersion(), "pkaversion",
			new ApplicationError.PutSessionXml(), "putsessionxml",
			new ApplicationError.SaveXmlCreation(), "savexmlcreation",
			new ApplicationError.SaveXmlPosting(), "savexmlposting",
			new ApplicationError.SubmissionError(), "submission",
			new IllegalStateException(), "unknownjavaerror",
		};
		for (int i = 0; i < cases.length; i += 2) {
			RecordingWorker worker = new RecordingWorker();
			worker.handleTopLevelThrowable((Throwable) cases[i]);
			// The throwable's toString labels a failing case.
			assertEquals(cases[i].toString(), cases[i + 1], worker.code);
		}
	}

	@Test
	public void errorsAfterTheExamEndedAreIgnored() {
		RecordingWorker worker = new RecordingWorker();
		worker.launchCompleted = true;
		worker.handleTopLevelThrowable(new ApplicationError.NoPka());
		assertNull(worker.code);
	}

	@Test
	public void lostPacketTracerOrServerLeavesTheRelaunchToTheirDialogs() {
		RecordingWorker worker = new RecordingWorker();
		worker.handleTopLevelThrowable(new PTSessionClosedError());
		assertNull("Packet Tracer closed", worker.code);

		worker.applet = new DelegatorApplet();
		worker.progressBar = new JProgressBar();
		// getSessionXml always throws GetSessionXml, so launchPacketTracer must hand that error to
		// xpassUnavailable rather than to simpleError.
		worker.xpass = new XPass() {
			public String getSessionXml() {
				throw new ApplicationError.GetSessionXml();
			}
		};
		worker.launchPacketTracer();
		assertEquals(ApplicationError.GetSessionXml.class, worker.unavailable.getClass());
		assertNull("server lost", worker.code);
	}
}
