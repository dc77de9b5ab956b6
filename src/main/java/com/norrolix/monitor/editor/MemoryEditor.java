/*
 * Opens the memory pool monitor, whose content form is a MemoryForm built on the selected tree
 * node's object.
 */
package com.norrolix.monitor.editor;

import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

/**
 * Editor of the memory pool monitor.
 */
public class MemoryEditor extends BaseMonitorEditor {

	public static final String ID = "com.norrolix.monitor.editor.MemoryEditor";

	@Override
	protected String getHelp() {
		return "com.norrolix.monitor.MemoryView";
	}

	@Override
	protected AbstractMonitorForm createContentForm(Composite parent) {
		// A node object that is not a MonitorObject makes this cast throw ClassCastException.
		return new MemoryForm(parent, (MonitorObject) input.getTreeNode().getNodeObject());
	}
}
