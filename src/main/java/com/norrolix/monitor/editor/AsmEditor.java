/*
 * Editor for the ASM view: it gives a help context id and builds an AsmForm for the MonitorObject
 * held by its input's tree node.
 */
package com.norrolix.monitor.editor;

import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

/**
 * ASM编辑器
 * 
 */
public class AsmEditor extends BaseMonitorEditor {

	/**
	 * Editor ID
	 */
	public static final String ID = "com.norrolix.monitor.editor.AsmEditor"; //$NON-NLS-1$
	
	@Override
	protected String getHelp() {
		return "com.norrolix.monitor.AsmView"; 
	}

	@Override
	protected BaseMonitorForm createContentForm(Composite parent) {
		return new AsmForm(parent, (MonitorObject) input.getTreeNode().getNodeObject());
	}

}
