package com.norrolix.common.gui.text;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A single-line text field that accepts digits only. The filter is an SWT.Verify listener on
 * the {@link Text}, so a caller can replace it with its own.
 */
public class NumberTextViewer {

	private final Text text;

	public NumberTextViewer(Composite parent, int style) {
		text = new Text(parent, SWT.SINGLE | style);
		text.addListener(SWT.Verify, event -> {
			for (char c : event.text.toCharArray()) {
				if (c < '0' || c > '9') {
					event.doit = false;
					return;
				}
			}
		});
	}

	public Text getControl() {
		return text;
	}
}
