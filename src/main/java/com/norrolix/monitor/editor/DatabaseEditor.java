/*
 * Editor that supplies a help ID and builds a DatabaseForm, casting its input tree node's object
 * to MonitorObject.
 */
package com.norrolix.monitor.editor;

import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

public class DatabaseEditor extends BaseMonitorEditor {
	public static final String ID = "com.norrolix.monitor.editor.DatabaseEditor";

	protected String  getHelp(){
		return "com.norrolix.monitor.DatabaseView";
	}

	protected BaseMonitorForm createContentForm(Composite parent) {
		return new DatabaseForm(parent, (MonitorObject) input.getTreeNode().getNodeObject());
	}
}
