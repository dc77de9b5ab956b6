/*
 * Editor that opens a DcpAgentForm on the MonitorObject held by its input's tree node.
 */
package com.norrolix.monitor.editor;

import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

public class DcpAgentEditor extends BaseMonitorEditor {
	/**
	 * Editor identifier, equal to the fully qualified class name.
	 */
	public static final String ID = "com.norrolix.monitor.editor.DcpAgentEditor"; //$NON-NLS-1$

	@Override
	protected BaseMonitorForm createContentForm(Composite parent) {
		return new DcpAgentForm(parent, (MonitorObject) input.getTreeNode().getNodeObject());
	}
}
