package com.norrolix.common.gui.util;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Shared images, keyed by their absolute class-path path (e.g. "/com/norrolix/monitor/resource/image/choose.png").
 * Plug-ins register their image packages and class loaders; a lookup asks every registered class loader. Images
 * are created once per key and owned by the display: callers never dispose them. An unknown key gives null.
 */
public class ImageFactory {

	private static final List<String> packages = new ArrayList<String>();

	private static final List<ClassLoader> classLoaders = new ArrayList<ClassLoader>();

	private static final Map<String, Image> images = new HashMap<String, Image>();

	public static synchronized void addImagePackage(String packagePath) {
		if (!packages.contains(packagePath)) {
			packages.add(packagePath);
		}
	}

	public static synchronized void addClassLoader(ClassLoader cl) {
		if (!classLoaders.contains(cl)) {
			classLoaders.add(cl);
		}
	}

	public static synchronized Image getImage(String key) {
		Image image = images.get(key);
		if (image == null || image.isDisposed()) {
			ImageDescriptor descriptor = getImageDescriptor(key);
			if (descriptor == null) {
				return null;
			}
			image = descriptor.createImage(false, Display.getCurrent());
			if (image != null) {
				images.put(key, image);
			}
		}
		return image;
	}

	public static synchronized ImageDescriptor getImageDescriptor(String key) {
		URL url = find(key);
		return url == null ? null : ImageDescriptor.createFromURL(url);
	}

	/**
	 * Finds the resource of a key: an absolute path as given, a bare file name in each registered package.
	 */
	private static URL find(String key) {
		if (key == null) {
			return null;
		}
		List<String> paths = new ArrayList<String>();
		if (key.startsWith("/")) {
			paths.add(key);
		} else {
			for (String pkg : packages) {
				paths.add(pkg + "/" + key);
			}
		}
		List<ClassLoader> loaders = new ArrayList<ClassLoader>(classLoaders);
		loaders.add(ImageFactory.class.getClassLoader());
		for (ClassLoader loader : loaders) {
			for (String path : paths) {
				URL url = loader.getResource(path.substring(1));
				if (url != null) {
					return url;
				}
			}
		}
		return null;
	}
}
