/*
 * Builds the resource monitoring branch with five children: memory and buffer nodes, one log node
 * chosen from the server version, then cache and db cache nodes. The version comes from the
 * Database held in the session under "DATABASE", the key the connection node checks before calling
 * setDatabaseInfo.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.Database;
import com.norrolix.monitor.model.BufferPerformance;
import com.norrolix.monitor.model.Cache;
import com.norrolix.monitor.model.LogBuffer;
import com.norrolix.monitor.model.MemoryPerformance;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.tool.Globals;

public class ResourceMonitorNode extends MonitorTreeNode {

	public ResourceMonitorNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}
	
	protected void doLoadChildren() {
		MemoryPerformance memMgr = new MemoryPerformance(Messages
				.getMessage("node.monitor.memManager.memory.name"));
		addChild(new MemoryPerformancesNode(this, memMgr));
		
		BufferPerformance bufMgr = new BufferPerformance(Messages
				.getMessage("node.monitor.memManager.buffer.name"));
		addChild(new BufferPerformancesNode(this, bufMgr));
		
		// Requires a session holding a Database under "DATABASE". StringUtil.parseDBSvnNumber
		// reduces its server version string to a long.
		String string = ((Database) getSession().get("DATABASE")).getServerVersion();
		long dbsvnNum = StringUtil.parseDBSvnNumber(string);
		
		// Both conditions must hold for RlogPkgNode. With Globals.DM8 set, a parsed number of
		// 110369 picks RlogPkgNode, while 110368 or lower, or DM8 unset, picks LogBufferNode.
		// Exactly one of the two is added.
		if (Globals.DM8 && dbsvnNum > 110368) {
			addChild(new RlogPkgNode(this,
					new MonitorObject(Messages.getMessage("node.monitor.rlogpkg.name"))));
		} else {
			LogBuffer logBufMgr = new LogBuffer(Messages
					.getMessage("node.monitor.storage.logbuffer.name"));
			addChild(new LogBufferNode(this, logBufMgr));
		}
		 	
		// The cache and db cache nodes come last, whichever log node was chosen.
		Cache cache = new Cache(
				Messages.getMessage("node.monitor.cache.name"));
		addChild(new CacheNode(this, cache));
		
		MonitorObject dbCache = new MonitorObject(Messages.getMessage("monitor.node.dbCache.name"));
		addChild(new DbCacheNode(this, dbCache));
	}
}
