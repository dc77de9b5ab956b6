package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

/**
 * Connects the connection node the way a double-click does (the viewer's canExpand), then expands it.
 */
public class ConnectionConnectAction extends TreeNodeAction {

	public ConnectionConnectAction(ITreeNode treeNode) {
		super(Messages.getMessage("navigator.action.connect"), treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		NavigatorTreeViewer viewer = ((NavigatorTreeNode) treeNode).getOwnerTreeViewer();
		if (viewer.canExpand(treeNode, true)) {
			viewer.expand(treeNode);
		}
	}
}
