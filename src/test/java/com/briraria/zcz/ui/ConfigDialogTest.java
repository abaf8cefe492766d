/*
 * Drives ConfigDialog.open, which must dispatch events on the shared display for the scheduled
 * timer to run. The timer fills the dialog's text field and fires the button with the given label.
 * The test then checks what open returned: the typed text for one label and null for the other.
 */
package com.briraria.zcz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class ConfigDialogTest {

	/**
	 * Opens the dialog, types the text and presses the button with the given label.
	 */
	private static String openAndPress(final String typed, final String button) {
		final Display display = Display.getDefault();
		final Shell parent = new Shell(display);
		// The 200 ms delay lets open build and show the dialog first. getShells()[0] takes the
		// parent's first child shell as the dialog.
		display.timerExec(200, new Runnable() {
			public void run() {
				Control[] controls = parent.getShells()[0].getChildren();
				for (Control control : controls)
					if (control instanceof Text)
						((Text) control).setText(typed);
				// The text is set before the press so the button's listener sees it.
				for (Control control : controls)
					if (control instanceof Button && ((Button) control).getText().equals(button)) {
						// closes the dialog
						control.notifyListeners(SWT.Selection, new Event());
						return;
					}
			}
		});
		try {
			return new ConfigDialog(parent).open();
		} finally {
			// A fresh parent is made and disposed on each call.
			parent.dispose();
		}
	}

	@Test
	public void okReturnsTheTypedTextAndCancelNull() {
		assertEquals("192.0.2.10", openAndPress("192.0.2.10", "确定"));
		assertNull(openAndPress("192.0.2.10", "取消"));
	}
}
