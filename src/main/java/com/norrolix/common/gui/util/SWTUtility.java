package com.norrolix.common.gui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * SWT helpers: centering shells and the busy cursor.
 */
public class SWTUtility {

	private SWTUtility() {
	}

	/**
	 * Centers the shell on its monitor. A shell that is not visible yet is centered when it is
	 * shown, so the size and location a JFace window sets while it opens are taken into account.
	 */
	public static void centerShell(Shell shell) {
		if (shell.isVisible()) {
			center(shell);
		} else {
			shell.addListener(SWT.Show, new Listener() {
				public void handleEvent(Event event) {
					shell.removeListener(SWT.Show, this);
					center(shell);
				}
			});
		}
	}

	private static void center(Shell shell) {
		Rectangle area = shell.getMonitor().getClientArea();
		Point size = shell.getSize();
		shell.setLocation(area.x + Math.max(0, (area.width - size.x) / 2), area.y + Math.max(0, (area.height - size.y) / 2));
	}

	/** Shows the wait cursor on every shell of the current display. */
	public static void showBusyCursor() {
		Display display = Display.getCurrent();
		setCursor(display, display.getSystemCursor(SWT.CURSOR_WAIT));
	}

	/** Restores the normal cursor on every shell of the current display. */
	public static void showNormalCursor() {
		setCursor(Display.getCurrent(), null);
	}

	private static void setCursor(Display display, Cursor cursor) {
		for (Shell shell : display.getShells()) {
			shell.setCursor(cursor);
		}
	}
}
