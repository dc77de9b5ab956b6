/*
 * Editor that builds a TransactionForm for its input's monitor object. When that object has a
 * non-empty id, it also sets the form's transaction filter to that id.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.util.StringUtil;
import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

public class TransactionEditor extends BaseMonitorEditor {
	public static final String ID = "com.norrolix.monitor.editor.TransactionEditor";

	protected String getHelp() {
		return "com.norrolix.monitor.TransactionView";
	}

	protected BaseMonitorForm createContentForm(Composite parent) {
		MonitorObject monitorObject =((TransactionEditorInput) getEditorInput()).getMonitorObject();
		BaseMonitorForm form = new TransactionForm(parent,monitorObject);
		
		if(!StringUtil.isEmpty(monitorObject.getId())){
			((TransactionForm)form).setTrxFilter(monitorObject.getId());
		}
		return form;
	}
}
