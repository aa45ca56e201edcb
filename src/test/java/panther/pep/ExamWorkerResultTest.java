/*
 * Checks how ExamWorker builds its Result from session XML, autosaves it and makes the final
 * submission. It uses a fake Packet Tracer that returns fixed bytes and appends one line to the
 * starting IOS log. A fake XPass keeps the last posted XML and which put method posted it. Each
 * worker is built from stubs/sample-session.xml, with timeRemainingAtStart copied from that
 * session. The posted XML is parsed back with Result.read to check times, PKA bytes and the log.
 */
package panther.pep;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Calendar;

import javax.swing.JProgressBar;

import org.junit.Test;

import panther.xp.XPass;
import pse.pt.PacketTracer;
import pse.result.IosLog;
import pse.result.Result;
import pse.util.general.InterruptProgressHandler;
import pse.util.general.SaveProgress;
import quanevel.JreInfo;

/**
 * The session XML as ExamWorker reads it, autosaves it and submits it.
 */
public class ExamWorkerResultTest {

	/**
	 * The bytes the fake Packet Tracer extracts in most tests.
	 */
	static final byte[] WORK = {1, 2, 3};

	/** Packet Tracer handing back the given bytes and the starting log plus one line. */
	static class FakePacketTracer extends PacketTracer {
		byte[] bytes;

		FakePacketTracer(byte[] bytes) {
			super("localhost", 0, false);
			this.bytes = bytes;
		}

		public boolean isPka() {
			return true;
		}

		public byte[] extractBytes() {
			return bytes;
		}

		public IosLog getIosLog(SaveProgress progress, IosLog startingLog) {
			IosLog log = new IosLog();
			// Copies the starting lines into a new log, so this fake leaves the caller's starting
			// log unchanged.
			log.getLines().addAll(startingLog.getLines());
			log.addLine("Router#");
			return log;
		}
	}

	/** XPass keeping the last posted XML and the call that posted it. */
	static class FakeXPass extends XPass {
		String call;
		String xml;

		public void putAutoSaveXml(String xml) {
			call = "autosave";
			this.xml = xml;
		}

		public void putResultXml(String xml) {
			call = "result";
			this.xml = xml;
		}

		public void putUnscorableXml(String xml) {
			call = "unscorable";
			this.xml = xml;
		}
	}

	FakeXPass xpass = new FakeXPass();

	ExamWorker worker(byte[] ptBytes) throws Exception {
		ExamWorker worker = new ExamWorker();
		// initializeResult parses the sample session, and the worker keeps that result in
		// pantherResult.
		worker.pantherResult = worker.initializeResult(Files.readString(Path.of("stubs/sample-session.xml")));
		worker.timeRemainingAtStart = worker.pantherResult.getTimeRemaining();
		worker.packetTracer = new FakePacketTracer(ptBytes);
		worker.xpass = xpass;
		return worker;
	}

	/**
	 * Parses posted XML back into a Result, so its fields can be compared.
	 */
	static Result read(String xml) throws Exception {
		Result result = new Result();
		result.read("test", xml);
		return result;
	}

	@Test
	public void initializeResultFillsInTheLatestSittingStart() throws Exception {
		// Sets the environment values that the result's XML must carry as attributes.
		JreInfo info = JreInfo.soleInstance();
		info.browserName().setValue("Browser");
		info.osName().setValue("Os");
		info.ptDirectory().setValue("/pt");
		info.ptVersion().setValue("5.3");
		ExamWorker worker = worker(WORK);
		// Building the worker takes the IOS log already in the session as startingLog.
		assertEquals(Arrays.asList("Router>enable"), worker.startingLog.getLines());
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(42);
		// A client time of 42 ms must come out as clientTime="42".
		worker.pantherResult.getSession().fillInClientTime(time);

		String xml = worker.pantherResult.toXmlStringWithDocType();
		assertTrue(xml.startsWith("<!DOCTYPE result>"));
		for (String attribute : new String[] {"browserName=\"Browser\"", "osName=\"Os\"", "ptHome=\"/pt\"",
				"ptVersion=\"5.3\"", "clientTime=\"42\"", "serverTime=\"1700000000000\""}) {
			assertTrue(attribute, xml.contains(attribute));
		}
		Result again = read(xml);
		// The sample session has 3600000 ms, one hour, remaining.
		assertEquals(3600000, again.getTimeRemaining());
		assertEquals("sample activity PKA bytes", new String(again.getLatestPkaBytes(), "US-ASCII"));
	}

	@Test
	public void autoSavesKeepTheSittingEndOnlyWhenTheSittingEnds() throws Exception {
		ExamWorker worker = worker(WORK);
		// 600000 ms elapsed from 3600000 leaves 3000000 in the posted save.
		worker.timeElapsedDuringThisSession = 600000;
		worker.autoSave(false);
		assertEquals(3000000, read(xpass.xml).getTimeRemaining());
		// A save that does not end the sitting leaves the worker's own result at its starting
		// time.
		assertEquals(3600000, worker.pantherResult.getTimeRemaining());

		// Remaining time is computed from timeRemainingAtStart each time, not from the last save:
		// 3600000 - 1000000 = 2600000.
		worker.timeElapsedDuringThisSession = 900000;
		worker.autoSave(true, new InterruptProgressHandler());
		worker.timeElapsedDuringThisSession = 1000000;
		worker.autoSave(true, new InterruptProgressHandler());
		Result saved = read(xpass.xml);
		assertEquals(2600000, saved.getTimeRemaining());
		// Splitting on the tag gives one more piece than there are tags, hence the minus one.
		assertEquals(2, xpass.xml.split("<sittingEnd ").length - 1);
		assertArrayEquals(WORK, saved.getLatestPkaBytes());
		// The saved log holds the starting line plus the fake's added line.
		assertEquals(Arrays.asList("Router>enable", "Router#"), saved.getWorkProduct().getOrCreateIosLog().getLines());
		// The worker's result still holds the starting log object, so each save builds on it
		// rather than on the previous save's log.
		assertSame(worker.startingLog, worker.pantherResult.getWorkProduct().getOrCreateIosLog());
	}

	@Test
	public void finalSavePostsTheResultFromPacketTracer() throws Exception {
		ExamWorker worker = worker(WORK);
		worker.submitProgress = new SubmitProgressImpl(new JProgressBar());
		// With bytes from Packet Tracer, finalSave returns true and posts through putResultXml.
		assertTrue(worker.finalSave());
		assertEquals("result", xpass.call);
		assertTrue(xpass.xml.contains("<sessionEnd "));
		assertArrayEquals(WORK, read(xpass.xml).getLatestPkaBytes());
	}

	@Test
	public void finalSaveWithoutBytesPostsTheSessionAsUnscorable() throws Exception {
		// Empty extracted bytes make finalSave return false and post through putUnscorableXml
		// instead, still ending the session.
		ExamWorker worker = worker(new byte[0]);
		worker.submitProgress = new SubmitProgressImpl(new JProgressBar());
		assertFalse(worker.finalSave());
		assertEquals("unscorable", xpass.call);
		assertTrue(xpass.xml.contains("<sessionEnd "));
	}

	@Test
	public void aSessionWithoutPkaHasNoLatestPka() throws Exception {
		Result result = read("<!DOCTYPE result><result><session timeAllowed=\"1\"/></result>");
		// A session with no PKA has no latest PKA bytes, and asking for them throws.
		assertThrows(IllegalStateException.class, result::getLatestPkaBytes);
	}

	@Test
	public void malformedSessionXmlIsReportedByTheCaller() throws Exception {
		// Parse failures come back as an Error with a fixed message and a cause attached.
		Error error = assertThrows(Error.class, () -> new ExamWorker().initializeResult("<result><session"));
		assertEquals("Unable to parse session XML", error.getMessage());
		assertNotNull(error.getCause());
	}
}
