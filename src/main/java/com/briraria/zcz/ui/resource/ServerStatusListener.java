/*
 * Tracks in a background thread whether a server on the local host answers on port 5678.
 * startListener loops forever: it connects and, once a second, sends a line and sets the volatile
 * flag true for each reply. Any exception closes the socket, sets the flag false, waits a second
 * and reconnects. isServerStart is a separate one-shot probe, run is the thread entry, and main
 * runs the loop on the calling thread.
 */
package com.briraria.zcz.ui.resource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class ServerStatusListener extends Thread {
	/**
	 * Used both between pings and between reconnect attempts.
	 */
	private static long checkTime = 1000; // 1s
	/**
	 * Volatile because the loop thread writes it while other threads read it through
	 * isServerstatus.
	 */
	private volatile boolean serverstatus;
	private Socket server;

	public void setServerstatus(boolean status) {
		this.serverstatus = status;
	}

	public boolean isServerstatus() {
		return serverstatus;
	}

	protected void startListener() {
		BufferedReader is;
		PrintWriter os;
		String readline = null;

		while (true) {
			try {

				server = new Socket(InetAddress.getLocalHost(), 5678);
				is = new BufferedReader(new InputStreamReader(server
						.getInputStream()));
				os = new PrintWriter(server.getOutputStream());
				while (true) {
					os.println("ok?");
					os.flush();
					// Blocks until the server replies, so a server that stays connected but silent
					// keeps the last status.
					readline = is.readLine();
					// the server closed the connection; PrintWriter never throws, so reconnect from here
					if (readline == null)
						throw new IOException("connection closed");
					setServerstatus(true);
					// An interrupt is only printed and the loop goes on, so interrupting does not
					// stop the thread.
					try {
						Thread.sleep(checkTime);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
			} catch (Exception ioe) {
				try {
					if (server != null) {
						server.close();
					}
				} catch (Exception ce) {
				}
 
				setServerstatus(false);
				try {
					Thread.sleep(checkTime);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
			
		}
	}

	public boolean isServerStart() {
		// this probe's own socket, which a failed probe closes
		Socket server = null;
		try {
			server = new Socket(InetAddress.getLocalHost(), 5678);
			BufferedReader is = new BufferedReader(new InputStreamReader(server
					.getInputStream()));
			PrintWriter os = new PrintWriter(server.getOutputStream());

			String response;
			
			os.println("only one ok?");
			os.flush();
			// A null reply from a server that closes at once still counts as started, because only
			// an exception returns false.
			response = is.readLine();
			System.out.println("in client:" + response);
			server.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (server != null) {
					server.close();
				}
			} catch (Exception ce) {
			}
			return false;
		}
		return true;
	}

	@Override
	public void run() {
		startListener();
	}

	public static void main(String[] args) {

		new ServerStatusListener().startListener();

	}
}
