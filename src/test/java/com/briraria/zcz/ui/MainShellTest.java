package com.briraria.zcz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import javax.management.MBeanServerConnection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TrayItem;
import org.junit.After;
import org.junit.Test;

import com.briraria.zcz.ui.resource.IconHolder;

/**
 * Drives the tray as MainShell.main does, with stubs/ first on PATH (see pom.xml), so that
 * "net start" and "net stop" run the stand-in service. A failed check thrown on the display
 * thread ends start() with it.
 */
public class MainShellTest {

	private Menu menu;

	@After
	public void stopService() throws Exception {
		Runtime.getRuntime().exec("net stop QMSBuilderServices").waitFor();
	}

	@Test
	public void trayStartsAndStopsTheServiceAndConnectsOverJmx() throws Exception {
		final Display display = Display.getDefault();
		final MainShell mainShell = new MainShell();
		display.addFilter(SWT.Show, new Listener() {
			public void handleEvent(Event event) {
				if (event.widget instanceof Menu)
					menu = (Menu) event.widget;
			}
		});
		display.timerExec(500, new Runnable() {
			public void run() {
				final TrayItem item = display.getSystemTray().getItem(0);
				// a left click
				item.notifyListeners(SWT.Selection, new Event());
				assertSame("online icon", IconHolder.getInstance().getImage(0), item.getImage());
				item.notifyListeners(SWT.MenuDetect, new Event());
				display.timerExec(200, new Runnable() {
					public void run() {
						menu.setVisible(false);
						assertFalse(menu.getItem(0).getEnabled());
						assertTrue(menu.getItem(1).getEnabled());

						MBeanServerConnection connection = mainShell.getServerConnection();
						assertTrue(mBeanCount(connection) > 0);
						mainShell.closeServerConnection();
						assertEquals("closed", -1, mBeanCount(connection));

						menu.getItem(1).notifyListeners(SWT.Selection, new Event());
						assertSame("offline icon", IconHolder.getInstance().getImage(2), item.getImage());
						assertTrue(menu.getItem(0).getEnabled());
						assertFalse(menu.getItem(1).getEnabled());
						assertNull(mainShell.getServerConnection());
						for (Shell shell : display.getShells())
							shell.dispose();
					}
				});
			}
		});
		mainShell.start();
		assertTrue("the steps ran", menu != null && menu.isDisposed());
	}

	private static int mBeanCount(MBeanServerConnection connection) {
		try {
			return connection.getMBeanCount();
		} catch (IOException e) {
			return -1;
		}
	}
}
