/*
 * Checks that ExamWorker.secondElapsed charges a tick to the remaining-time label only while
 * timersOn is set.
 */
package panther.pep;

import static org.junit.Assert.assertEquals;

import javax.swing.JLabel;

import org.junit.Test;

public class ExamWorkerClockTest {

	@Test
	public void eachTickChargesItsElapsedTimeToTheLabel() {
		ExamWorker worker = new ExamWorker();
		worker.timeLabel = new JLabel();
		// 3723000 ms is 1 h 2 min 3 s, and the extra 1500 ms is the one tick charged, so the label
		// must read 1:02:03.
		worker.timeRemainingAtStart = 3723000L + 1500L;
		worker.secondElapsed(1500L);
		assertEquals("timers off charge nothing", "", worker.timeLabel.getText());
		worker.timersOn = true;
		worker.secondElapsed(1500L);
		assertEquals("Time Remaining: 1:02:03", worker.timeLabel.getText());
	}
}
