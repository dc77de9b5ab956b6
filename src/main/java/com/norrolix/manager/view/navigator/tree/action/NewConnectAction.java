package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.tool.action.ActionBase;

/**
 * Connects to a server that is not registered; subclasses do the connecting in run().
 */
public class NewConnectAction extends ActionBase {

	protected NavigatorTreeViewer treeViewer;

	public NewConnectAction(NavigatorTreeViewer treeViewer) {
		super(Messages.getMessage("navigator.action.newconnect"));
		this.treeViewer = treeViewer;
	}
}
