package com.norrolix.monitor.editor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Form;

/**
 * The titled form (heading with tool bar, body) that the monitor forms are built in.
 */
public class MonitorForm extends Form {

	public MonitorForm(Composite parent, int style) {
		super(parent, style);
	}
}
