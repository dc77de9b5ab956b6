/*
 * Monitor navigator tree that intercepts expansion. An unconnected server connection node opens a
 * login dialog, rejects user types 1 and 2, attaches the new session and probes the server,
 * storing a DCP flag and several keyed values on the session. A monitor node runs its double-click
 * action instead and counts as expandable. Every other case, including connection nodes that
 * already have a session, goes to the superclass.
 */
package com.norrolix.monitor.view.navigator.tree;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.monitor.dao.IAsmDao;
import com.norrolix.monitor.dao.IDcrCfgDao;
import com.norrolix.monitor.dao.IDmWatcherDao;
import com.norrolix.monitor.dao.IPerformanceTuningDao;
import com.norrolix.monitor.model.AsmAttr;
import com.norrolix.monitor.model.DcrInfo;
import com.norrolix.monitor.view.navigator.tree.node.MonitorTreeNode;
import com.norrolix.tool.dialog.ConnectDialog;
import com.norrolix.tool.model.ServerConnection;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

public class MonitorNavigatorTreeViewer extends NavigatorTreeViewer{
	
	/**
	 * Kept only to supply the shell for the login and warning dialogs.
	 */
	private Composite parent = null;

	public MonitorNavigatorTreeViewer(String viewerId, Composite parent, int style) {
		super(viewerId, parent, style);
		this.parent = parent;
	}
	
	@Override
	public boolean canExpand(Object element, boolean isDoubleClick) {
		// Assumes every element is an ITreeNode; any other element throws ClassCastException.
		ITreeNode treeNode = (ITreeNode)element;
		if (treeNode instanceof ServerConnectionNode) {
			ServerConnectionNode serverConnectionNode = (ServerConnectionNode)treeNode;
			// Only a null session prompts a login; a connected node falls through to
			// super.canExpand at the end.
			if (serverConnectionNode.getSession() == null) {// 连接节点尚未连接
				Session session = ((ServerConnection)serverConnectionNode.getNodeObject()).generateSession();
				ConnectDialog dialog = new ConnectDialog(parent.getShell(), session, false, false, true, true);
				// Cancelling returns false and stores nothing on the node.
				if (dialog.open() == Window.OK) {
					// 用户类型 1、2 不允许登录性能监视
					if(session.getSessionMetaData().getUserType() == 1
							|| session.getSessionMetaData().getUserType() == 2) {
						SimpleMessageDialog.openWarning(parent.getShell(), Messages.getMessage("warning.login.noSysdba"));
						MiscUtil.close(session);
						// The session is closed and never attached, so the node stays unconnected
						// and the next expand prompts again.
						return false;
					}
					serverConnectionNode.setSession(session);
					try {
						IPerformanceTuningDao pTuningDao = DaoFactory.getDao(IPerformanceTuningDao.class);
						// DCP mode is true only when the parameter value equals 1; any failure of
						// the query sets it false.
						session.setDcp(pTuningDao.getParaValue(1, "ENABLE_DCP_MODE") == 1 ? true : false);
					} catch (Exception e) {
						session.setDcp(false);
					}
					try {
						IDmWatcherDao dao = DaoFactory.getDao(IDmWatcherDao.class);
						session.set("instance_mode", dao.getInstanceMode());
						session.set("arch_type_except_async", dao.getArchTypeExceptAsync());
					} catch (Exception e) {
						session.remove("instance_mode");
						// Both keys are removed on failure, so a failed second query cannot leave
						// the first value behind.
						session.remove("arch_type_except_async");
					}
					
					try {
						IAsmDao asmDao = DaoFactory.getDao(IAsmDao.class);
						AsmAttr asmAttr = asmDao.getAsmAttr();
						if(asmAttr != null) {
							// Set only when attributes come back; a null result leaves the key
							// unset.
							session.set("dmrac_use_asm", "true");
						}
					} catch (Exception e) {
						session.remove("dmrac_use_asm");
					}
					
					try {
						IDcrCfgDao dcrDao = DaoFactory.getDao(IDcrCfgDao.class);
						DcrInfo dcrInfo = dcrDao.getDcrInfo();
						if(dcrInfo != null) {
							session.set("dmrac_dcr_cfg", "true");
						}
					} catch (Exception e) {
						session.remove("dmrac_dcr_cfg");
					}
					// Selecting before refreshing makes the newly connected node the selection
					// while its children reload.
					serverConnectionNode.getOwnerTreeViewer().setSelectionNode(serverConnectionNode);
					serverConnectionNode.refresh();
					// 双击到此必须展开
					return true;
				}
				return false;
			}
		}
		else if (treeNode instanceof MonitorTreeNode){
			MonitorTreeNode monitorTreeNode = (MonitorTreeNode)treeNode;
			// isDoubleClick is not checked here, so any expand request runs the action and then
			// returns true.
			IAction action = monitorTreeNode.getDoubleClickAction();
			if (action != null) {
				action.run();
			}
			return true;
		}
		return super.canExpand(element, isDoubleClick);
	}
}
