package apicore.ptmp;

import apicore.message.IPCEventLTV;
import apicore.message.LTV;
import apicore.util.Logger;
import apicore.util.Pair;
import apicore.util.Utilities;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

/**
 * 
 * Anything read from the pipeline is processed based on the nature of the message read: a response or error LTV is treated
 * as a response and if there is an outstanding request being waited on, the waiting thread is notified.  If there is no outstanding request,
 * the response is discarded.  An IPCEventLTV is treated as an event and handed to the session.  Any other kind of LTV is discarded.
 * 
 * The worker runs until shouldStop() is called; it is interruptable because it sits on a blocking read.
 *
 */
public class PacketTracerReadWorker extends Thread {

	protected PacketTracerSession session;
	protected Pipeline pipeline;
	/**
	 * Keyed by message id. The first slot is the waiter's semaphore and the second is the response
	 * stored by run(). Entries are added by registerRequest and removed only by getResponse.
	 */
	protected Map<Integer, Pair<Semaphore, LTV>> waiters =  new ConcurrentHashMap<>();
	protected boolean shouldStop = false;
	
	/**
	 * The session receives events and read errors; the pipeline is what the worker reads from.
	 */
	public PacketTracerReadWorker(PacketTracerSession aSession, Pipeline aPipeline) {
		super();
		session = aSession;
		pipeline = aPipeline;
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	// API
	/////////////////////////////////////////////////////////////////////////////////
	public Pipeline getPipeline() {
		return pipeline;
	}

	/**
	 * Synchronous methods to allow other threads to do waiting
	 */
	public void registerRequest(LTV ltv) {
		if ( ! ltv.hasResponse() )
			throw new Error("Attempt to register an LTV with no response; LTV = "+ltv);
		registerRequest(ltv.getMessageId());
	}
	
	/**
	 * Call this before the request is written. A response that arrives before its id is registered
	 * finds no entry in run() and is discarded as unmatched. Registering an id again replaces the
	 * earlier pair.
	 */
	public void registerRequest(int messageId) {
		Pair<Semaphore, LTV> p = new Pair<>();
		// Zero permits, so acquire() in getResponse blocks until run() releases it for a response
		// or an I/O error.
		p.setFirst(new Semaphore(0,true));  // fairly granted semaphore, initially closed
		waiters.put(messageId,p) ;
	}

	public LTV getResponse(LTV ltv) {
		if ( ! ltv.hasResponse() )
			throw new Error("Attempt to get a response for an LTV with no response; LTV = "+ltv);
		return getResponse(ltv.getMessageId());
	}
	
	/**
	 * Synchronous method to allow other threads to put themselves to sleep until read worker stores the correct response and releases the 
	 * semaphore
	 * 
	 * Accepts the message id of an LTV.  Returns the LTV with a matching id.  The LTV can be a Result response or it can be a Error
	 * error response, but it must not be an event.  (If the read worker is doing its job, may only be the correct type).
	 * 
	 * @param messageId id of a previously registered request
	 * @return the matching response, or null if the waiting thread was interrupted
	 */
	public LTV getResponse(int messageId) {
		Pair<Semaphore, LTV> p = waiters.get(messageId);
		if ( p == null )
			throw new Error("Attempt to get a response for an unregistered Message ID = "+messageId);
		try {
			p.getFirst().acquire();
		} catch (InterruptedException ie) {
			// interrupted while waiting; no response is available
			waiters.remove(messageId);
			// The entry is removed, so a response that arrives later for this id is logged and
			// discarded.
			return null;
		}
		waiters.remove(messageId);
		// This is null when the release came from the I/O-error path in run(), which frees waiters
		// without storing a response.
		return p.getSecond();
	}
	
	/**
	 * Make the thread stop when the next message read has been processed.  This makes
	 * it possible to interrupt the thread, and handles the difference between interrupting
	 * while waiting for a socket read and interrupting while processing.
	 */
	public void shouldStop() {
		// The flag is set before the interrupt so that the loop sees it as soon as the interrupted
		// read returns.
		shouldStop = true;
		interrupt();
	}
		
	/////////////////////////////////////////////////////////////////////////////////
	// WORK
	/////////////////////////////////////////////////////////////////////////////////
	public void run() {
		while ( ! shouldStop ) {
			try {
				// read the next LTV
				// based on the type of LTV that is read, submit a response or an event or discard an unintelligible message
				LTV morsel = pipeline.read();
				if ( morsel == null ) {
					Logger.info("PacketTracerReadWorker: Null inbound LTV; will be ignored.");
					continue;
				}
				else if ( morsel.isResponse() || morsel.isError() ) {
					Pair<Semaphore, LTV> p = waiters.get(morsel.getMessageId());
					if ( p == null )
						discardUnmatchedResponse(morsel);
					else {
						// Store the response before releasing. The waiter reads the second slot
						// right after acquire() returns.
						p.setSecond(morsel);
						p.getFirst().release();
					}
				}
				else if ( morsel.isEvent() )
					session.handleEvent((IPCEventLTV) morsel);
				else 
					discardUnknownMessage(morsel);
			}
			catch (IOException ioe) {
				// upon any I/O error reading, release all waiters and report to the session
				try {
					// Waiters are released but not removed; each one removes its own entry in
					// getResponse. The loop then keeps reading unless shouldStop was called.
					for ( Iterator<Pair<Semaphore, LTV>> it = waiters.values().iterator(); it.hasNext(); ) 
						it.next().getFirst().release();
				} catch (Throwable t) {
					Utilities.check(t);
					Logger.error("Exception releasing waiters: "+t.getMessage());
				}
				session.readWorkerError(ioe);
			}
			catch (InterruptedException e) {
				// interrupted, e.g. by shouldStop(); the loop re-checks the flag
			}
			catch (Throwable t) {
				// Any other failure is reported and the loop goes on to the next read.
				Utilities.check(t);
				session.readWorkerError(t);
			}
		}
	}
		
	/////////////////////////////////////////////////////////////////////////////////
	// PASS TO TRACE
	/////////////////////////////////////////////////////////////////////////////////
	/** 
	 * Called when there is no outstanding request for the response
	 */
	protected void discardUnmatchedResponse(LTV morsel) {
		Logger.info("Response with no pending request received.  ID = "+morsel.getMessageId()+"; LTV = "+morsel);
	}
	
	/**
	 *  Called when the message type is unknown 
	 */
	protected void discardUnknownMessage(LTV morsel) {
		Logger.info("Unrecognized kind of message read.  ID = "+morsel.getMessageId()+"; Type = "+morsel.getType()+"; LTV = "+morsel);
	}
		
}
