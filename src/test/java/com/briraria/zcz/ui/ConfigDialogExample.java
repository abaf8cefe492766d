package com.briraria.zcz.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the server-address dialog and prints what it returned: the typed address after OK,
 * null after Cancel.
 */
public class ConfigDialogExample {

	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		System.out.println(new ConfigDialog(shell).open());
		display.dispose();
	}
}
