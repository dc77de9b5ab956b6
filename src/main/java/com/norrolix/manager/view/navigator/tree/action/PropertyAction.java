/*
 * Opens ServerConnectionDialog on the connection behind the node, editable only while the node has
 * no session. On OK it applies the host, port and user, and saves the registry through the parent
 * unless the connection is temporary.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionsNode;
import com.norrolix.tool.dialog.ServerConnectionDialog;
import com.norrolix.tool.model.ServerConnection;

import org.eclipse.jface.window.Window;

/**
 * Shows the properties of a connection node; while it is not connected they can be changed and are saved.
 */
public class PropertyAction extends TreeNodeAction {

	public PropertyAction(ITreeNode treeNode) {
		super(Messages.getMessage("navigator.action.property"), treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		ServerConnectionNode node = (ServerConnectionNode) treeNode;
		ServerConnection connection = (ServerConnection) node.getNodeObject();
		ServerConnectionDialog dialog = new ServerConnectionDialog(getShell(), connection, node.getSession() == null);
		// Checking the session again means that OK on the read-only dialog of a connected node
		// changes nothing.
		if (dialog.open() == Window.OK && node.getSession() == null) {
			connection.setAddress(dialog.getHost(), dialog.getPort(), dialog.getUser());
			if (!connection.tempory) {
				((ServerConnectionsNode) node.getParent()).save();
			}
		}
	}
}
