package com.norrolix.common.gui.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Shared colors; callers never dispose them.
 */
public class ColorFactory {

	private static final Map<RGB, Color> COLORS = new HashMap<>();

	private ColorFactory() {
	}

	public static Color getColor(int r, int g, int b) {
		return COLORS.computeIfAbsent(new RGB(r, g, b), rgb -> new Color(rgb));
	}

	/** A system color of the default display, e.g. {@code SWT.COLOR_RED}. */
	public static Color getSystemColor(int swtColorId) {
		return Display.getDefault().getSystemColor(swtColorId);
	}
}
