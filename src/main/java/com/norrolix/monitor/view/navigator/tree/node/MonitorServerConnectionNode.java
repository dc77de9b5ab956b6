/*
 * Represents one server connection in the monitor navigator. Loading its children makes sure the
 * session holds database info, applies the debug system property, and adds a child set that
 * differs for MPP and non-MPP sessions. Its context menu enables connect, disconnect and open by
 * whether a session exists. The connect, disconnect, open and drop actions are fields reused on
 * every menu build, while separators and the property action are created afresh on each call.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.view.navigator.tree.action.ConnectionConnectAction;
import com.norrolix.manager.view.navigator.tree.action.DropAction;
import com.norrolix.manager.view.navigator.tree.action.PropertyAction;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.monitor.Constant;
import com.norrolix.monitor.dao.IBaseDao;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.model.StatisticPerformance;
import com.norrolix.monitor.view.navigator.tree.action.MonitorConnectionDisconnectAction;
import com.norrolix.monitor.view.navigator.tree.action.MonitorDropAction;
import com.norrolix.monitor.view.navigator.tree.action.OpenPerformanceMainViewAction;
import com.norrolix.tool.model.ServerConnection;

import org.eclipse.jface.action.IAction;

public class MonitorServerConnectionNode extends ServerConnectionNode {


	private ConnectionConnectAction connectAction = new ConnectionConnectAction(
			this);
	private MonitorConnectionDisconnectAction disconnectAction = new MonitorConnectionDisconnectAction(
			this);
	private OpenPerformanceMainViewAction openAction = new OpenPerformanceMainViewAction(
			this);

	/**
	 * Protected, unlike the other action fields, and set to the monitor drop action. Its enabled
	 * state is recomputed on every getSingleActions call.
	 */
	protected DropAction dropAction = new MonitorDropAction();

	public MonitorServerConnectionNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	
	protected void doLoadChildren() {
		// Without a session nothing is added, so a disconnected connection has no children.
		if (getSession() == null) {
			return;
		}
		// Database info is loaded only when the session has no "DATABASE" entry. This node's
		// session is made current before setDatabaseInfo runs. Any exception is printed and child
		// loading carries on.
		if(getSession().get("DATABASE") == null) {
			try {
				IBaseDao baseDao = DaoFactory.getDao(IBaseDao.class);
				SessionContext.setCurrentSession(getSession());
				baseDao.setDatabaseInfo();
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
		// Only a non-empty norrolix.monitor.debug property touches Constant.DEBUG. "true" in any
		// letter case sets it true, other text such as "yes" sets it false, and an absent property
		// leaves it unchanged.
		String debug = System.getProperty("norrolix.monitor.debug");
		if(StringUtil.isNotEmpty(debug)) {
			
			Constant.DEBUG = Boolean.parseBoolean(debug);
		}
		
		// For a non-MPP session the open action runs during child loading, before any child is
		// added.
		if (!getSession().isMpp()) {
			openAction.run();
		}

		// The MPP order is MPPMonitor, DataDistribute, PerformanceAnalyse, PerformanceMonitor. The
		// non-MPP order is PerformanceAnalyse, PerformanceMonitor, PerformanceTune, AlertConfig.
		// Either kind ends with four children.
		if (getSession().isMpp()) {
			addChild(new MPPMonitorNode(this, new MonitorObject(Messages
					.getMessage("mppmonitor.object.name"))));
			addChild(new DataDistributeNode(this, new MonitorObject(Messages
					.getMessage("datadistribute.object.name"))));
		}

		
		addChild(new PerformanceAnalyseNode(this, new StatisticPerformance(
				Messages.getMessage("node.analyse.name"))));
		addChild(new PerformanceMonitorNode(this, new MonitorObject(Messages
				.getMessage("node.monitor.name"))));

		if(!getSession().isMpp()){
			addChild(new PerformanceTuneNode(this, new MonitorObject(Messages
				.getMessage("node.tune.name"))));
			addChild(new AlertConfigNode(
					this,
					new MonitorObject(Messages.getMessage("node.alert.name"))));
		}
		
		
	}

	public IAction[] getSingleActions() {
		if (getSession() != null) {
			connectAction.setEnabled(false);
			disconnectAction.setEnabled(true);
			openAction.setEnabled(true);
		} else {
			connectAction.setEnabled(true);
			disconnectAction.setEnabled(false);
			openAction.setEnabled(false);
		}
		// Drop is disabled only when all three conditions hold: the parent has at most one child,
		// the connection is marked tempory, and there is no session. For example, a sole temporary
		// disconnected entry cannot be dropped. The cast requires nodeObject to be a
		// ServerConnection.
		if ((getParent().getChildCount() <= 1)
				&& ((ServerConnection) nodeObject).tempory
				&& (getSession() == null)) {
			dropAction.setEnabled(false);
		} else {
			dropAction.setEnabled(true);
		}
		// A connected MPP session gets a menu without the open action. A disconnected one has no
		// session, so it falls through to the full menu with open disabled.
		if (getSession() != null && getSession().isMpp()) {
			return new IAction[] { connectAction, disconnectAction,
					new SeparatorAction(), dropAction, new SeparatorAction(),
					new PropertyAction(this) };
		}
		
		return new IAction[] { connectAction, disconnectAction,
				new SeparatorAction(), dropAction, new SeparatorAction(),
				openAction, new SeparatorAction(), new PropertyAction(this) };
	}

	protected boolean canSetingWorkingSet() {
		return false;
	}

}
