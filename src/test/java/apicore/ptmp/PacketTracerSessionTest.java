/*
 * Tests a PacketTracerSession against a peer that the test plays over a loopback socket. Each test
 * starts a request on its own thread, reads the request frame on the peer side, then writes
 * answers back to see which waiter they reach. The setup order works because the session's
 * constructor connects while the server socket is only listening. That pending connection sits in
 * the backlog of one until accept() picks it up.
 */
package apicore.ptmp;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import apicore.message.LTV;
import pse.util.general.ApplicationError;

/**
 * A session against a peer played by the test, through its PacketTracerReadWorker.
 */
public class PacketTracerSessionTest {

	private ServerSocket server;
	private PacketTracerSession session;
	private Pipeline peer;

	@Before
	public void connect() throws Exception {
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		session = new PacketTracerSession("127.0.0.1", server.getLocalPort());
		peer = new Pipeline(server.accept());
	}

	@After
	public void close() throws Exception {
		session.close();
		peer.close();
		server.close();
	}

	/**
	 * Runs session.request on a fresh thread, so the test thread stays free to play the peer; the
	 * FutureTask carries back the answer or the thrown error.
	 */
	private FutureTask<LTV> call(String name) {
		FutureTask<LTV> call = new FutureTask<>(() -> session.request(name, "", null));
		new Thread(call).start();
		return call;
	}

	/**
	 * Returns the cause the call failed with, waiting at most five seconds. A TimeoutException
	 * propagates out, and a call that returns normally fails the test.
	 */
	private Throwable failure(FutureTask<LTV> call) throws Exception {
		try {
			call.get(5, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			return e.getCause();
		}
		throw new AssertionError("the call returned");
	}

	@Test
	public void responseGoesToItsWaiterAndAnUnmatchedOneIsDiscarded() throws Exception {
		FutureTask<LTV> call = call("getVersion");
		LTV request = peer.read();
		// A response whose message id is seven off matches no waiting request, so the call must
		// ignore it and keep waiting for the real one.
		peer.write(new LTV(LTV.RESPONSE, request.getMessageId() + 7, "getVersion", "stray", null));
		peer.write(new LTV(LTV.RESPONSE, request.getMessageId(), "getVersion", "5.2", null));
		assertEquals("5.2", call.get(5, TimeUnit.SECONDS).getText());
	}

	@Test
	public void errorAnswerThrowsIpcError() throws Exception {
		FutureTask<LTV> call = call("bogus");
		LTV request = peer.read();
		peer.write(new LTV(LTV.ERROR, request.getMessageId(), "bogus", "unknown request", null));
		assertTrue(failure(call) instanceof ApplicationError.IpcError);
		// An error answer fails only that request; the session itself stays open.
		assertFalse(session.isClosed());
	}

	@Test
	public void lostLinkReleasesTheWaiterAndClosesTheSession() throws Exception {
		FutureTask<LTV> call = call("isPka");
		peer.read();
		// Closing the peer's end ends the link that the session's read worker is reading from.
		peer.close();
		assertTrue(failure(call) instanceof PTSessionClosedError);
		// The read worker thread has to end by itself once the link is gone; join bounds the wait
		// at five seconds.
		session.readWorker.join(5000);
		assertFalse(session.readWorker.isAlive());
		try {
			session.request("ping", "", null);
			fail("a closed session answered");
		} catch (PTSessionClosedError expected) {
		}
	}
}
