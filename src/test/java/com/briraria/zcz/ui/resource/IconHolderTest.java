/*
 * Checks that IconHolder loads its three named icons and that index 3 gives null.
 */
package com.briraria.zcz.ui.resource;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class IconHolderTest {

	@Test
	public void loadsEachIconAndNoneOutOfRange() {
		// Creates the display before any image is asked for.
		Display.getDefault();
		IconHolder holder = IconHolder.getInstance();
		assertNotNull(holder.getImage(IconHolder.icoOnline));
		assertNotNull(holder.getImage(IconHolder.icoTitle));
		assertNotNull(holder.getImage(IconHolder.icoRed));
		assertNull(holder.getImage(3));
	}
}
