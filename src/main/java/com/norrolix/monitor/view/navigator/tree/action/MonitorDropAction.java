/*
 * Before a drop, gathers the sessions of the selected server connection nodes and asks once for
 * confirmation. It then closes every open editor that is an ISessionProvider holding one of those
 * sessions. Returning false stops the drop.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.ISessionProvider;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.action.DropAction;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class MonitorDropAction extends DropAction{
	
	@Override
	protected boolean closeEditor(ITreeNode[] selectionNodes){
		// Sessions are later matched against editors by identity, so this list holds the very
		// Session objects owned by the nodes.
		List<Session> sessions = new ArrayList<Session>();
		Session session = null;
		for(ITreeNode selectNode : selectionNodes){
			if(selectNode instanceof ServerConnectionNode){
				ServerConnectionNode serverConnectionNode = (ServerConnectionNode)selectNode;
				session = serverConnectionNode.getSession();
			}
			if(session != null){
				sessions.add(session);
			}
		}
		// When no session was found, nothing is confirmed or closed and the drop goes ahead; for
		// example, a selection made only of non-connection nodes leaves session null throughout.
		if(sessions.size() <= 0)return true;
		// Declining the confirmation leaves every editor open, and the drop stops.
		if(!SimpleMessageDialog.openConfirm(getShell(), Messages.getMessage("disconncetion.confirm"))){
			return false;
		}
		//删除连接的同时需要判断连接是否打开了编辑器，需要关闭编辑器
		IEditorReference[] editorRefs = WorkbenchManager.getActivePage().getEditorReferences();
		for(IEditorReference ref : editorRefs){
			// getEditor(false) gives null for editors that are not yet restored; those are skipped
			// rather than instantiated.
			IEditorPart editor = ref.getEditor(false);
			if(editor == null)continue;
			if(!(editor instanceof ISessionProvider))continue;
			ISessionProvider provider = (ISessionProvider)editor;
			for(Session sess : sessions){
				// Reference equality is used, so only the exact Session held by the node counts,
				// not an equal copy.
				if(sess != provider.getSession())continue;
				// closeEditor(editor, true) may prompt to save; if the user cancels, the remaining
				// editors stay open and the drop stops.
				if(!WorkbenchManager.getActivePage().closeEditor(editor, true)){
					return false;
				}
			}
		}
		return true;
	}
}
