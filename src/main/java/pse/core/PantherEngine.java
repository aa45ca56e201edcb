package pse.core;

import pse.pt.PacketTracer;
import pse.result.IosLog;
import pse.result.Result;
import pse.result.Session;
import pse.util.general.SaveProgress;

/**
 * Builds the final result of a session from what Packet Tracer hands back.
 */
public class PantherEngine {

	public Result extractResult(Session session, IosLog startingLog, PacketTracer packetTracer, SaveProgress progress) throws Exception { throw new UnsupportedOperationException("issue 4: Session XML"); }
}
