package pse.result;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of an IOS log.
 */
public class IosLog {

	protected List<String> lines = new ArrayList<>();

	public List<String> getLines() {
		return lines;
	}

	public void addLine(String line) {
		lines.add(line);
	}
}
