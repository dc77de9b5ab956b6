package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.navigator.ResourceNavigator;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionsNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ActionBase;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IViewReference;

/**
 * Drops the connections selected in the navigator: after the user agrees, closes their editors (closeEditor) and, unless
 * that stops it, their sessions, and removes them from the tree and from the registered connections.
 */
public class DropAction extends ActionBase {

	public DropAction() {
		super(Messages.getMessage("navigator.action.drop"));
	}

	/** Closes the editors of the connections about to be dropped; false when the drop is to stop there. */
	protected boolean closeEditor(ITreeNode[] selectionNodes) {
		for (ITreeNode node : selectionNodes) {
			((ServerConnectionNode) node).closeEditors();
		}
		return true;
	}

	/** The selected nodes of the navigator view (the ResourceNavigator) of the active page. */
	private Object[] navigatorSelection() {
		for (IViewReference ref : WorkbenchManager.getActivePage().getViewReferences()) {
			if (ref.getPart(false) instanceof ResourceNavigator) {
				return ((ResourceNavigator) ref.getPart(false)).getCommonViewer().getStructuredSelection().toArray();
			}
		}
		return new Object[0];
	}

	@Override
	public void run() {
		List<ServerConnectionNode> nodes = new ArrayList<ServerConnectionNode>();
		for (Object element : navigatorSelection()) {
			if (element instanceof ServerConnectionNode) {
				nodes.add((ServerConnectionNode) element);
			}
		}
		if (nodes.isEmpty() || !SimpleMessageDialog.openConfirm(getShell(), Messages.getMessage("navigator.drop.confirm"))) {
			return;
		}
		if (!closeEditor(nodes.toArray(new ITreeNode[nodes.size()]))) {
			return;
		}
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
