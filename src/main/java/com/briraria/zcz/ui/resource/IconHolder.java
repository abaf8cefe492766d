/*
 * Loads three classpath icons on demand and caches them in one shared JFace ImageRegistry keyed by
 * resource path, so each image is built once and reused. Callers pass an index constant; the
 * public getImage checks its range and maps it to a path, and the private overload looks in the
 * registry before decoding the stream into an SWT Image. The registry uses the display that is
 * current on the thread that loads the class, and dispose releases every cached image.
 */
package com.briraria.zcz.ui.resource;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

public class IconHolder {

	/**
	 * Index into resourceLocations, so each constant must match its array position.
	 */
	public static final int icoOnline = 0;
	public static final int icoTitle = 1;
	public static final int icoRed = 2;

	private static final String ICON_PATH_PREFIX = "/com/briraria/zcz/ui/resource/icon";
	private static final String[] resourceLocations = {
		ICON_PATH_PREFIX + "/online.ico",
		ICON_PATH_PREFIX + "/ic.gif",
		ICON_PATH_PREFIX + "/offline.ico" 
	};

	private ImageRegistry registry;

	private static IconHolder holder = new IconHolder();

	private IconHolder() {
		registry = new ImageRegistry(Display.getCurrent());
	}
	
	public static IconHolder getInstance(){
		return holder;
	}

	public void dispose() {
		if (registry != null)
			registry.dispose();
	}

	public Image getImage(int imageKey) {
		// An index such as -1 or 3 yields null rather than an array exception.
		if (imageKey < 0 || imageKey >= resourceLocations.length)
			return null;

		return getImage(resourceLocations[imageKey]);
	}

	private Image getImage(String resourceName) {
		Image img = registry.get(resourceName);
		if (img == null) {
			img = createImageFromJar(resourceName);
			// Failed loads are not cached, so a missing resource is looked up again on every call.
			if (img != null)
				registry.put(resourceName, img);
		}
		return img;
	}

	private Image createImageFromJar(String resourceName) {
		InputStream is = IconHolder.class.getResourceAsStream(resourceName);
		return createImageFromStream(is);
	}

	private Image createImageFromStream(InputStream is) {
		Image img = null;
		try {
			if (is == null)
				return null;

			ImageData imageData = new ImageData(is);
			if (imageData != null) {
				// The transparency mask lets transparent icon pixels show the background.
				img = new Image(Display.getCurrent(), imageData, imageData.getTransparencyMask());
			}
		} catch (Exception e) {
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException ec) {
			}
	    }
		return img;
	}
}
