package panther.program;

import panther.client.Logable;

/**
 * Listens for session XML posted by the instructor's page and launches Packet Tracer with it.
 */
public class MarvelIipServer extends Thread {

	public void register(Logable logable) { throw new UnsupportedOperationException("issue 6: PSE client"); }
}
