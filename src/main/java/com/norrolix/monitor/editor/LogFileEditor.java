/*
 * Opens the redo log file monitor, whose content form is a LogFileForm built on the selected tree
 * node's object.
 */
package com.norrolix.monitor.editor;

import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

/**
 * Editor of the redo log file monitor.
 */
public class LogFileEditor extends BaseMonitorEditor {

	public static final String ID = "com.norrolix.monitor.editor.LogFileEditor";

	@Override
	protected String getHelp() {
		return "com.norrolix.monitor.LogFileView";
	}

	@Override
	protected AbstractMonitorForm createContentForm(Composite parent) {
		// A node object that is not a MonitorObject makes this cast throw ClassCastException.
		return new LogFileForm(parent, (MonitorObject) input.getTreeNode().getNodeObject());
	}
}
