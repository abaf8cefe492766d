/*
 * Checks ServerStatusListener against a local AnsweringServer on port 5678. A one-shot probe with
 * isServerStart is tested, and so is a started listener whose isServerstatus must follow the
 * server going up and then down. waitFor polls for the awaited status. close joins the accept
 * thread so the port is free before the next check.
 */
package com.briraria.zcz.ui.resource;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class ServerStatusListenerTest {

	/**
	 * Answers each line on port 5678 until closed, closing its connections with it.
	 */
	private static class AnsweringServer extends Thread {
		private final ServerSocket server;

		AnsweringServer() throws Exception {
			// Binding in the constructor fails if the port is still held, for example by a server
			// another test never closed.
			server = new ServerSocket(5678);
			start();
		}

		@Override
		public void run() {
			try {
				while (true) {
					final Socket client = server.accept();
					new Thread() {
						@Override
						public void run() {
							try (Socket c = client;
									BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
									PrintWriter out = new PrintWriter(c.getOutputStream(), true)) {
								// One "started" line is sent per line read. Once the server socket
								// closes, open connections stop answering too.
								while (in.readLine() != null && !server.isClosed())
									out.println("started");
							} catch (Exception e) {
							}
						}
					}.start();
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Returns once the port is really closed, which is when the blocked accept has ended.
		 */
		void close() throws Exception {
			server.close();
			join();
		}
	}

	private static boolean waitFor(ServerStatusListener listener, boolean status) throws Exception {
		// Polls up to 50 times at 100 ms, about 5 s, and returns false if the status never
		// arrives.
		for (int i = 0; i < 50 && listener.isServerstatus() != status; i++)
			Thread.sleep(100);
		return listener.isServerstatus() == status;
	}

	@Test
	public void oneShotProbe() throws Exception {
		AnsweringServer server = new AnsweringServer();
		assertTrue(new ServerStatusListener().isServerStart());
		server.close();
		// After close, a fresh probe is expected to report the server down.
		assertFalse(new ServerStatusListener().isServerStart());
	}

	@Test
	public void listenerFollowsTheServer() throws Exception {
		AnsweringServer server = new AnsweringServer();
		ServerStatusListener listener = new ServerStatusListener();
		listener.start();
		assertTrue(waitFor(listener, true));
		server.close();
		assertTrue(waitFor(listener, false));
	}
}
