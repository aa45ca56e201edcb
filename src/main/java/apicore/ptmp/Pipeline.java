package apicore.ptmp;

import java.io.IOException;

import apicore.message.LTV;

/**
 * One socket's streams.
 */
public class Pipeline {

	public LTV read() throws IOException, InterruptedException { throw new UnsupportedOperationException("issue 3: Packet Tracer link"); }
}
