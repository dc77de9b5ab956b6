package com.norrolix.tool.action;

import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the suite's actions: a JFace action that knows the shell to open its dialogs on.
 */
public class ActionBase extends Action {

	public ActionBase(String text) {
		super(text);
	}

	public ActionBase(String text, int style) {
		super(text, style);
	}

	/** The active shell: the parent of the dialogs the action opens. */
	protected Shell getShell() {
		return WorkbenchManager.getActiveShell();
	}
}
