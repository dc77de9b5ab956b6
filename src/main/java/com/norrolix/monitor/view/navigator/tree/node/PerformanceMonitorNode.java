/*
 * Builds the monitoring branch under a connection. It adds a fixed run of thread, session,
 * transaction, SQL and SQL log file nodes, then optional Dcp and IniPara nodes chosen from session
 * flags, then resource, storage and system nodes. Each child gets a new model object named from a
 * message key.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.model.IniPara;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.model.SQLFile;
import com.norrolix.monitor.model.Session;
import com.norrolix.monitor.model.Sql;
import com.norrolix.monitor.model.Transaction;

public class PerformanceMonitorNode extends MonitorTreeNode {

	
	public PerformanceMonitorNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}


	protected void doLoadChildren() {
		// The fully qualified name is needed because an unqualified Thread would resolve to
		// java.lang.Thread, which every Java file imports implicitly.
		com.norrolix.monitor.model.Thread obj0 = new com.norrolix.monitor.model.Thread(Messages
				.getMessage("node.monitor.thread.name"));
		addChild(new ThreadNode(this, obj0));
		
		Session obj = new Session(Messages.getMessage("node.monitor.session.name"));
		addChild(new SessionNode(this, obj));
		
		Transaction objTransaction =  new Transaction(Messages.getMessage("node.monitor.transaction.name"));  
		addChild(new TransactionNode(this, objTransaction));
		
		Sql obj1 = new Sql(Messages.getMessage("node.monitor.sql.name"));
		addChild(new SqlNode(this, obj1));
		
		
		SQLFile obj2 = new SQLFile(Messages
				.getMessage("node.monitor.sqllogfile.name"));
		addChild(new SqlFileAnalyNode(this, obj2));
		
		// The session is read here without a null check, so this branch must be loaded only while
		// a session exists. A Dcp session gets one extra node.
		if (getSession().isDcp()) {
			addChild(new DcpNode(this, new MonitorObject(Messages
					.getMessage("monitor.node.monitor.dcpagent.name"))));
		}

		// IniPara is added only for non-MPP sessions. The child count therefore ranges from 8 (MPP
		// without Dcp) to 10 (non-MPP with Dcp).
		if (!getSession().isMpp()) {
			IniPara obj3 = new IniPara(Messages.getMessage("node.monitor.inipara.name"));
			addChild(new IniParaNode(this, obj3));
		}
		
			
		
		// These three nodes always close the list, in this order, whatever the session type.
		addChild(new ResourceMonitorNode(this, new MonitorObject(Messages.getMessage("monitor.node.resourceMonitor.name"))));
		addChild(new StorageInfoMonitorNode(this, new MonitorObject(Messages
				.getMessage("node.monitor.storage.name"))));
		addChild(new SystemInfoMonitorNode(this, new MonitorObject(Messages
				.getMessage("node.monitor.system.name"))));	
		
	}

}
