package com.briraria.zcz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.management.MBeanServerConnection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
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
		display.addFilter(SWT.Show, event -> {
			if (event.widget instanceof Menu)
				menu = (Menu) event.widget;
		});
		final Image online = IconHolder.getInstance().getImage(IconHolder.icoOnline);
		final Image offline = IconHolder.getInstance().getImage(IconHolder.icoRed);
		display.timerExec(500, () -> {
			final TrayItem item = display.getSystemTray().getItem(0);
			// a left click, which returns before the service is up
			item.notifyListeners(SWT.Selection, new Event());
			assertSame("not waited for", offline, item.getImage());
			item.notifyListeners(SWT.MenuDetect, new Event());
			waitUntil(display, () -> menu != null && item.getImage() == online && !menu.getItem(0).getEnabled(), () -> {
				menu.setVisible(false);
				assertTrue(menu.getItem(1).getEnabled());

				MBeanServerConnection connection = mainShell.getServerConnection();
				assertTrue(mBeanCount(connection) > 0);
				mainShell.closeServerConnection();
				assertEquals("closed", -1, mBeanCount(connection));

				menu.getItem(1).notifyListeners(SWT.Selection, new Event());
				waitUntil(display, () -> item.getImage() == offline && menu.getItem(0).getEnabled(), () -> {
					assertFalse(menu.getItem(1).getEnabled());
					assertNull(mainShell.getServerConnection());
					for (Shell shell : display.getShells())
						shell.dispose();
				});
			});
		});
		mainShell.start();
		assertTrue("the steps ran", menu != null && menu.isDisposed());
	}

	/**
	 * Runs then on the display thread once the condition holds, checking it every 100 ms for up to
	 * 30 s while the display goes on dispatching.
	 */
	private static void waitUntil(Display display, BooleanSupplier condition, Runnable then) {
		final long deadline = System.currentTimeMillis() + 30000;
		display.timerExec(100, new Runnable() {
			public void run() {
				if (condition.getAsBoolean())
					then.run();
				else if (System.currentTimeMillis() < deadline)
					display.timerExec(100, this);
				else
					throw new AssertionError("timed out");
			}
		});
	}

	private static int mBeanCount(MBeanServerConnection connection) {
		try {
			return connection.getMBeanCount();
		} catch (IOException e) {
			return -1;
		}
	}
}
