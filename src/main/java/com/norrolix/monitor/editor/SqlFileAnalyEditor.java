/*
 * Monitor editor for SQL log file analysis: it returns its help context ID and builds a
 * SqlFileAnalyForm from the MonitorObject stored in the input's tree node.
 */
package com.norrolix.monitor.editor;

import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

public class SqlFileAnalyEditor extends BaseMonitorEditor {

	public static final String ID = "com.norrolix.monitor.editor.SqlFileAnalyEditor";	//$NON-NLS-1$

	@Override
	protected String getHelp() {
		return "com.norrolix.monitor.SQLLogFileView";
	}

	@Override
	protected BaseMonitorForm createContentForm(Composite parent) {
		return new SqlFileAnalyForm(parent, (MonitorObject)input.getTreeNode().getNodeObject());
	}

}
