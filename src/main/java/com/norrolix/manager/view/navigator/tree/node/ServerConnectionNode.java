package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.persistence.session.ISessionProvider;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.model.ServerConnection;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;

/**
 * A registered connection (the node object is its ServerConnection). It holds the session once connected; its
 * children describe the connected server.
 */
public class ServerConnectionNode extends NavigatorTreeNode {

	private Session session;

	public ServerConnectionNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		return ((ServerConnection) nodeObject).getName();
	}

	@Override
	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	/** Loads the children again and shows them. */
	public void refresh() {
		needLoad = true;
		getOwnerTreeViewer().refresh(this);
	}

	/** Closes the editors working on this connection's session: those that are an ISessionProvider of it. */
	public void closeEditors() {
		if (session == null) {
			return;
		}
		IWorkbenchPage page = WorkbenchManager.getActivePage();
		for (IEditorReference ref : page.getEditorReferences()) {
			IEditorPart editor = ref.getEditor(false);
			if (editor instanceof ISessionProvider && ((ISessionProvider) editor).getSession() == session) {
				page.closeEditor(editor, false);
			}
		}
	}

	/** Closes the connection's editors and its session, drops the children and collapses the node. */
	public void disconnect() {
		closeEditors();
		MiscUtil.close(session);
		session = null;
		getOwnerTreeViewer().collapseToLevel(this, 1);
		refresh();
	}
}
