/*
 * Editor that supplies a help ID and builds a DblinkForm, casting its input tree node's object to
 * MonitorObject.
 */
package com.norrolix.monitor.editor;

import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

public class DblinkEditor extends BaseMonitorEditor {
	public static final String ID = "com.norrolix.monitor.editor.DblinkEditor";

	protected String  getHelp(){
		return "com.norrolix.monitor.DblinkView";
	}

	protected BaseMonitorForm createContentForm(Composite parent) {
		return new DblinkForm(parent, (MonitorObject) input.getTreeNode().getNodeObject());
	}
}
