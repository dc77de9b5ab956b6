/*
 * Editor that builds an IniParaForm for the monitor object held by its input's tree node, and
 * supplies its own editor ID and help context.
 */
package com.norrolix.monitor.editor;

import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

public class IniParaEditor extends BaseMonitorEditor {

	public static final String ID = "com.norrolix.monitor.editor.IniParaEditor"; //$NON-NLS-1$

	@Override
	protected String getHelp() {
		return "com.norrolix.monitor.iniParaView";
	}

	@Override
	protected BaseMonitorForm createContentForm(Composite parent) {
		return new IniParaForm(parent,(MonitorObject) (input.getTreeNode().getNodeObject()));
	}

}
