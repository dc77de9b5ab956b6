/*
 * Monitor editor that builds a LogBufferForm for the MonitorObject held by its input's tree node
 * and returns a fixed help context id.
 */
package com.norrolix.monitor.editor;

import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

public class LogBufferEditor extends BaseMonitorEditor {

	public final static String ID = "com.norrolix.monitor.editor.LogBufferEditor";

	@Override
	protected String getHelp() {
		return "com.norrolix.monitor.LogBufferView";
	}

	@Override
	protected AbstractMonitorForm createContentForm(Composite parent) {
		return new LogBufferForm(parent, (MonitorObject)input.getTreeNode().getNodeObject());
	}

}
