package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionsNode;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.dialog.ServerConnectionDialog;
import com.norrolix.tool.model.ServerConnection;

import org.eclipse.jface.window.Window;

/**
 * Registers a new connection: asks for its name, host, port and user, adds its node under the root of the viewer
 * and saves it with the registered connections.
 */
public class RegisterConnectionAction extends ActionBase {

	private final NavigatorTreeViewer treeViewer;

	public RegisterConnectionAction(NavigatorTreeViewer treeViewer) {
		super(Messages.getMessage("navigator.action.register"));
		setId(RegisterConnectionAction.class.getName());
		this.treeViewer = treeViewer;
	}

	/** Whether the new connection may be put into a working set; the suite has none here. */
	protected boolean canSetingWorkingSet() {
		return false;
	}

	/** Makes the node of the new connection. */
	protected ServerConnectionNode createConnectionNode(ITreeNode parent, ServerConnection connection) {
		return new ServerConnectionNode(parent, connection);
	}

	@Override
	public void run() {
		ServerConnectionsNode root = (ServerConnectionsNode) treeViewer.getRoot();
		ServerConnectionDialog dialog = new ServerConnectionDialog(getShell(), null, true);
		if (dialog.open() != Window.OK) {
			return;
		}
		ServerConnection connection = new ServerConnection(dialog.getName(), null, dialog.getHost(), dialog.getPort(),
				dialog.getUser(), null, 0, false, false, null, null);
		ServerConnectionNode node = createConnectionNode(root, connection);
		treeViewer.addNode(node);
		root.save();
		treeViewer.setSelectionNode(node);
	}
}
