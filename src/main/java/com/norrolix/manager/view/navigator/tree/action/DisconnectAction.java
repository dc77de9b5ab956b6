/*
 * Walks parent links from the viewer's selection up to the nearest ServerConnectionNode, selects
 * that node, then closes its session through disconnect().
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.tool.action.ActionBase;

/**
 * Disconnects the connection that the selected node of the viewer belongs to.
 */
public class DisconnectAction extends ActionBase {

	private final NavigatorTreeViewer viewer;

	public DisconnectAction(NavigatorTreeViewer viewer) {
		super(Messages.getMessage("navigator.action.disconnect"));
		this.viewer = viewer;
	}

	@Override
	public void run() {
		ITreeNode node = viewer.getSelectionNode();
		// A selected connection node is used as it is; a null selection, or a chain with no
		// connection node, ends with null and does nothing.
		while (node != null && !(node instanceof ServerConnectionNode)) {
			node = node.getParent();
		}
		if (node != null) {
			viewer.setSelectionNode(node);
			((ServerConnectionNode) node).disconnect();
		}
	}
}
