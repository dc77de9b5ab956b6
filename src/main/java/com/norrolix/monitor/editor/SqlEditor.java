/*
 * Monitor editor for SQL activity: it supplies its help context ID and builds a SqlForm from the
 * MonitorObject held by the input's tree node.
 */
package com.norrolix.monitor.editor;

import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

public class SqlEditor extends BaseMonitorEditor {

	public static final String ID = "com.norrolix.monitor.editor.SqlEditor";	//$NON-NLS-1$

	@Override
	protected String getHelp() {
		return "com.norrolix.monitor.SQLView";
	}

	@Override
	protected BaseMonitorForm createContentForm(Composite parent) {
		return new SqlForm(parent, (MonitorObject)input.getTreeNode().getNodeObject());
	}
}
