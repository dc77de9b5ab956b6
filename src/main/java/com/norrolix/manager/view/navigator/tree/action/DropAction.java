package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionsNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ActionBase;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Drops the selected connections: after the user agrees, closes their editors (closeEditor), their sessions, and
 * removes them from the tree and from the registered connections.
 */
public class DropAction extends ActionBase {

	public DropAction() {
		super(Messages.getMessage("navigator.action.drop"));
	}

	/** Closes the editors of the connections about to be dropped. */
	protected void closeEditor(ITreeNode[] selectionNodes) {
	}

	@Override
	public void run() {
		List<ServerConnectionNode> nodes = new ArrayList<ServerConnectionNode>();
		for (Object element : ((IStructuredSelection) WorkbenchManager.getActivePage().getSelection()).toArray()) {
			if (element instanceof ServerConnectionNode) {
				nodes.add((ServerConnectionNode) element);
			}
		}
		if (nodes.isEmpty() || !SimpleMessageDialog.openConfirm(getShell(), Messages.getMessage("navigator.drop.confirm"))) {
			return;
		}
		closeEditor(nodes.toArray(new ITreeNode[nodes.size()]));
		ServerConnectionsNode root = (ServerConnectionsNode) nodes.get(0).getParent();
		for (ServerConnectionNode node : nodes) {
			MiscUtil.close(node.getSession());
			node.setSession(null);
			root.removeChild(node);
		}
		root.save();
		root.getOwnerTreeViewer().refresh(root);
	}
}
