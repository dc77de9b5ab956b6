package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;

/**
 * Disconnects the connection node, once beforeRun() agrees.
 */
public class ConnectionDisconnectAction extends TreeNodeAction {

	public ConnectionDisconnectAction(ITreeNode treeNode) {
		super(Messages.getMessage("navigator.action.disconnect"), treeNode);
	}

	/** Whether to go on; subclasses may ask the user. */
	protected boolean beforeRun() {
		return true;
	}

	@Override
	protected void doRun() throws Exception {
		if (beforeRun()) {
			((ServerConnectionNode) treeNode).disconnect();
		}
	}
}
