package pse.core;

import pse.pt.PacketTracer;
import pse.result.IosLog;
import pse.result.Result;
import pse.result.Session;
import pse.result.WorkProduct;
import pse.util.general.SaveProgress;

/**
 * Builds the final result of a session from what Packet Tracer hands back.
 */
public class PantherEngine {

	/**
	 * The session with a work product of Packet Tracer's PKA bytes and IOS log; null when Packet
	 * Tracer hands back no bytes, so the session cannot be scored.
	 */
	public Result extractResult(Session session, IosLog startingLog, PacketTracer packetTracer, SaveProgress progress) throws Exception {
		progress.startWorkProductExtractionBytes();
		byte[] bytes = packetTracer.extractBytes();
		progress.finishWorkProductExtractionBytes();
		if ((bytes == null) || (bytes.length == 0)) {
			return null;
		}
		Result result = new Result();
		result.setSession(session);
		WorkProduct product = result.getOrCreateWorkProduct();
		product.setPka(bytes);
		product.setIosLog(packetTracer.getIosLog(progress, startingLog));
		return result;
	}
}
