/*
 * Converts horizontal dialog units to pixels with the JFace dialog font, whose metrics are
 * measured once through a temporary GC on the default display and then cached.
 */
package com.norrolix.common.gui.common;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

/**
 * Dialog-unit conversion outside a dialog, measured with the JFace dialog font.
 */
public class DLUsToPixels {

	/**
	 * Filled on the first conversion and kept, so later changes of the dialog font are not seen.
	 */
	private static FontMetrics fontMetrics;

	private DLUsToPixels() {
	}

	public static int convertHorizontalDLUsToPixels(int dlus) {
		if (fontMetrics == null) {
			GC gc = new GC(Display.getDefault());
			gc.setFont(JFaceResources.getDialogFont());
			fontMetrics = gc.getFontMetrics();
			gc.dispose();
		}
		return Dialog.convertHorizontalDLUsToPixels(fontMetrics, dlus);
	}
}
