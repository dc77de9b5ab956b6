/*
 * Editor that supplies a help ID and builds a DbCacheForm, casting its input tree node's object to
 * MonitorObject.
 */
package com.norrolix.monitor.editor;

import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

public class DbCacheEditor extends BaseMonitorEditor {
	public static final String ID = "com.norrolix.monitor.editor.DbCacheEditor";

	protected String  getHelp(){
		return "com.norrolix.monitor.DbCacheView";
	}

	protected BaseMonitorForm createContentForm(Composite parent) {
		return new DbCacheForm(parent, (MonitorObject) input.getTreeNode().getNodeObject());
	}
}
