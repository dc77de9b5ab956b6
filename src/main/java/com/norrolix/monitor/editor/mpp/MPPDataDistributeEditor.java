/*
 * Opens the data-distribution monitor editor, whose content is an MPPDataDistributeForm for the
 * monitor object held by the input's tree node, and supplies its help context id.
 */
package com.norrolix.monitor.editor.mpp;

import com.norrolix.monitor.editor.AbstractMonitorForm;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

public class MPPDataDistributeEditor extends BaseMonitorEditor {

	public static final String ID = "com.norrolix.monitor.editor.mpp.MPPDataDistributeEditor";

	protected String getHelp(){
		return "com.norrolix.monitor.MppDataDistribute";
	}

	protected AbstractMonitorForm createContentForm(Composite parent) {
		// The tree node's object is cast to MonitorObject, so this editor only works for nodes
		// that carry one.
		return new MPPDataDistributeForm(parent, (MonitorObject) input.getTreeNode().getNodeObject());
	}

}
