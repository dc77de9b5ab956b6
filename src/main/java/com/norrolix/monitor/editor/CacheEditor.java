/*
 * Cache statistics editor: it builds a CacheForm from the tree node's MonitorObject and supplies
 * the help context ID.
 */
package com.norrolix.monitor.editor;

import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

/**
 * 缓存统计监控
 */
public class CacheEditor extends BaseMonitorEditor {
	public static final String ID = "com.norrolix.monitor.editor.CacheEditor";

	@Override
	protected String getHelp() {
		return "com.norrolix.monitor.CacheView";
	}

	@Override
	protected BaseMonitorForm createContentForm(Composite parent) {
		return new CacheForm(parent, (MonitorObject) input.getTreeNode().getNodeObject());
	}
}
