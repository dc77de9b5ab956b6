/*
 * Editor that supplies a help ID and builds a DbEventForm, casting its input tree node's object to
 * MonitorObject.
 */
package com.norrolix.monitor.editor;

import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

public class DbEventEditor extends BaseMonitorEditor {
	public static final String ID = "com.norrolix.monitor.editor.DbEventEditor";

	protected String  getHelp(){
		return "com.norrolix.monitor.DbeventView";
	}

	protected BaseMonitorForm createContentForm(Composite parent) {
		return new DbEventForm(parent, (MonitorObject) input.getTreeNode().getNodeObject());
	}
}
