/*
 * Editor for the configuration-change view: it gives a help context id and builds an AlterForm for
 * the MonitorObject held by its input's tree node.
 */
package com.norrolix.monitor.editor;

import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

/**
 * 修改配置参数界面的编辑器
 */
public class AlterEditor extends BaseMonitorEditor {

	/**
	 * Editor ID
	 */
	public static final String ID = "com.norrolix.monitor.editor.AlterEditor"; //$NON-NLS-1$
	
	@Override
	protected String getHelp(){
		return "com.norrolix.monitor.alterConfigView"; 
	}

	@Override
	protected BaseMonitorForm createContentForm(Composite parent) {
		return new AlterForm(parent, (MonitorObject) input.getTreeNode().getNodeObject());
	}

}
