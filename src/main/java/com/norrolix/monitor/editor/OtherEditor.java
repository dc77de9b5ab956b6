package com.norrolix.monitor.editor;

import com.norrolix.monitor.model.Capture;
import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

/**
 * Editor of the pre-return history and of the SQL capture; the node object (PreReturn or Capture)
 * decides what its OtherForm shows.
 */
public class OtherEditor extends BaseMonitorEditor {

	public static final String ID = "com.norrolix.monitor.editor.OtherEditor";

	@Override
	protected String getHelp() {
		if (input.getTreeNode().getNodeObject() instanceof Capture) {
			return "com.norrolix.monitor.CaptureView";
		}
		return "com.norrolix.monitor.PreReturnView";
	}

	@Override
	protected AbstractMonitorForm createContentForm(Composite parent) {
		return new OtherForm(parent, (MonitorObject) input.getTreeNode().getNodeObject());
	}
}
