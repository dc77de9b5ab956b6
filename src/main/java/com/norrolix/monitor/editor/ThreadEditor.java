/*
 * Editor that opens a ThreadForm for the monitor object held by its ThreadEditorInput, and names
 * the thread view as its help id.
 */
package com.norrolix.monitor.editor;

import org.eclipse.swt.widgets.Composite;

public class ThreadEditor extends BaseMonitorEditor {	
	public static final String ID = "com.norrolix.monitor.editor.ThreadEditor";
	
	protected String getHelp() {
		return "com.norrolix.monitor.ThreadView";
	}

	protected BaseMonitorForm createContentForm(Composite parent) {
		ThreadEditorInput input = (ThreadEditorInput)getEditorInput();
		return new ThreadForm(parent,input.getMonitorObject());
	}
	
}
