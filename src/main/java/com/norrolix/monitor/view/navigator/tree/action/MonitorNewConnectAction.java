/*
 * Creates a temporary monitor connection. A ConnectDialog fills a fresh Session, and user types 1
 * and 2 are turned away. Otherwise the session's fields become a ServerConnection wrapped in a
 * MonitorServerConnectionNode, which is added to the tree. Before the node is expanded and
 * selected, the session is probed through DAOs for DCP mode, instance and archive mode, ASM and
 * DCR, and each result is stored on the session.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.action.NewConnectAction;
import com.norrolix.monitor.dao.IAsmDao;
import com.norrolix.monitor.dao.IDcrCfgDao;
import com.norrolix.monitor.dao.IDmWatcherDao;
import com.norrolix.monitor.dao.IPerformanceTuningDao;
import com.norrolix.monitor.model.AsmAttr;
import com.norrolix.monitor.model.DcrInfo;
import com.norrolix.monitor.view.navigator.tree.node.MonitorServerConnectionNode;
import com.norrolix.monitor.view.navigator.tree.node.MonitorServerConnectionsNode;
import com.norrolix.tool.dialog.ConnectDialog;
import com.norrolix.tool.model.ServerConnection;

import org.eclipse.jface.window.Window;

@Deprecated
public class MonitorNewConnectAction extends NewConnectAction {

	public MonitorNewConnectAction(NavigatorTreeViewer treeViewer) {
		super(treeViewer);
	}

	@Override
	public void run(){
		Session session = new Session();
		ConnectDialog dialog = new ConnectDialog(getShell(), session, false, true, true, true);
		// Any dialog result other than OK returns before a connection or node is built.
		if(dialog.open() != Window.OK)return;
		//检测用户角色是否是系统管理员
		int userType = session.getSessionMetaData().getUserType();
		// For user types 1 and 2 the warning is shown and the session is closed, so no node is
		// created; every other value falls through.
		switch(userType){
			case 1:
			case 2:{
				SimpleMessageDialog.openWarning(getShell(),Messages.getMessage("warning.login.noSysdba"));
				MiscUtil.close(session);
				return;
			}
		}
		
		ServerConnection connection = new ServerConnection(session.getName(), null, 
				session.getHost(), session.getPort(),
				session.getUserName(), session.getPassword(), session.getAuthType(), 
				session.isSavePassword(),session.isProductEnvironment(),session.getDriverFile(), session.getConnProps());
		connection.tempory = true;
		MonitorServerConnectionNode node = new MonitorServerConnectionNode(treeViewer.getRoot(), connection);
		((MonitorServerConnectionsNode)treeViewer.getRoot()).getOwnerTreeViewer().addNode(node);
		node.setSession(session);
		//获取DCP模式
		try{
			// Each probe sits in its own try, so one failing query does not stop the later probes
			// or the final expand and select.
			IPerformanceTuningDao performanceTuningDao = DaoFactory.getDao(IPerformanceTuningDao.class);
			// DCP is on only when the parameter reads exactly 1; any other value, or any failure
			// of the lookup, leaves it false.
			session.setDcp(performanceTuningDao.getParaValue(1, "ENABLE_DCP_MODE") == 1);
		}catch(Exception e){
			session.setDcp(false);
		}
		//获取数据库类型
		try{
			IDmWatcherDao dmWathcerDao = DaoFactory.getDao(IDmWatcherDao.class);
			//检测实例模式
			session.set("instance_mode", dmWathcerDao.getInstanceMode());
			//检测归档模式
			session.set("arch_type_except_async", dmWathcerDao.getArchTypeExceptAsync());
		}catch(Exception e){
			// If either watcher query fails, both keys are removed, so a value stored by the first
			// query is not left alone when the second one throws.
			session.remove("instance_mode");
			session.remove("arch_type_except_async");
		}
		//检测是否使用ASM
		try {
			IAsmDao asmDao = DaoFactory.getDao(IAsmDao.class);
			AsmAttr asmAttr = asmDao.getAsmAttr();
			// A null AsmAttr writes nothing; the key is only ever set to the string "true".
			if(asmAttr != null){
				session.set("dmrac_use_asm", "true");
			}
		} catch (Exception e) {
			session.remove("dmrac_use_asm");
		}
		try{
			IDcrCfgDao dcrCfgDao = DaoFactory.getDao(IDcrCfgDao.class);
			DcrInfo dcrInfo = dcrCfgDao.getDcrInfo();
			// Same rule for DCR: "dmrac_dcr_cfg" is set to "true" only for a non-null DcrInfo and
			// removed if the query throws.
			if(dcrInfo != null){
				session.set("dmrac_dcr_cfg", "true");
			}
		} catch (Exception e) {
			session.remove("dmrac_dcr_cfg");
		}
		((MonitorServerConnectionsNode)treeViewer.getRoot()).getOwnerTreeViewer().expand(node);
		((MonitorServerConnectionsNode)treeViewer.getRoot()).getOwnerTreeViewer().setSelectionNode(node);
	}
}
