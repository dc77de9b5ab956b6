/*
 * Editor whose content is a PerformanceMainForm built from the input's tree node. It adds nothing
 * to that form and returns a fixed help ID.
 */
package com.norrolix.monitor.editor;

import org.eclipse.swt.widgets.Composite;

/**
 * 数据库性能信息显示的主编辑器。
 * 
 *
 */
public class PerformanceMainEditor extends BaseMonitorEditor {
	public static final String ID = "com.norrolix.monitor.editor.PerformanceMainEditor";
	
	protected BaseMonitorForm createContentForm(Composite parent) {
		return new PerformanceMainForm(parent, input.getTreeNode());
	}

	protected void initContentForm(Composite parent) {
		
	}

	protected String getHelp() {
		return "com.norrolix.monitor.PerformanceMain";
	}

}
