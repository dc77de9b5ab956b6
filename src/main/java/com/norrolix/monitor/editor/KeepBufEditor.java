/*
 * Monitor editor that builds a KeepBufForm for the MonitorObject held by its input's tree node and
 * returns a fixed help context id.
 */
package com.norrolix.monitor.editor;

import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

public class KeepBufEditor extends BaseMonitorEditor {

	public static final String ID = "com.norrolix.monitor.editor.KeepBufEditor";
	
	@Override
	protected String getHelp() {
		return "com.norrolix.monitor.KeepBufView";
	}

	@Override
	protected BaseMonitorForm createContentForm(Composite parent) {
		return new KeepBufForm(parent, (MonitorObject)input.getTreeNode().getNodeObject());
	}

}
