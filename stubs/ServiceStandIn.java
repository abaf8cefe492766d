/*
 * Stand-in for the Windows service that the tray program watches and controls; stubs/net starts
 * and stops it. Run from the tray program's working directory, it answers each line sent to port
 * 5678 with one line, and, where server.conf sets serverNamingPort, serves the platform MBean
 * server through a JMX RMI connector bound as JMXConnector in an RMI registry on that port.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.util.Properties;

import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

public class ServiceStandIn {

	public static void main(String[] args) throws Exception {
		Properties pt = new Properties();
		try (FileInputStream in = new FileInputStream("server.conf")) {
			pt.load(in);
		}
		String port = pt.getProperty("serverNamingPort", "");
		if (!port.isEmpty()) {
			LocateRegistry.createRegistry(Integer.parseInt(port));
			JMXConnectorServerFactory.newJMXConnectorServer(
					new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/JMXConnector"),
					null, ManagementFactory.getPlatformMBeanServer()).start();
			System.out.println("JMX connector on port " + port);
		}
		try (ServerSocket listener = new ServerSocket(5678)) {
			System.out.println("listening on port 5678");
			while (true) {
				Socket client = listener.accept();
				new Thread(() -> answer(client)).start();
			}
		}
	}

	private static void answer(Socket client) {
		try (client;
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
				PrintWriter out = new PrintWriter(client.getOutputStream(), true)) {
			String line;
			while ((line = in.readLine()) != null) {
				System.out.println("probe: " + line);
				out.println("started");
			}
		} catch (IOException e) {
			System.out.println("connection ended: " + e);
		}
	}
}
