/*
 * Adapts the inherited connection registration for the monitor tree: it builds monitor connection
 * nodes and reports false from the working-set hook.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.action.RegisterConnectionAction;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.monitor.view.navigator.tree.node.MonitorServerConnectionNode;
import com.norrolix.tool.model.ServerConnection;

public class MonitorRegisterConnectionAction extends RegisterConnectionAction{
	
	public MonitorRegisterConnectionAction(NavigatorTreeViewer treeViewer){
		super(treeViewer);
	}

	@Override
	protected boolean canSetingWorkingSet(){
		return false;
	}

	@Override
	protected ServerConnectionNode createConnectionNode(ITreeNode parent,ServerConnection connection){
		// Each registered connection becomes a MonitorServerConnectionNode under the given parent,
		// so the monitor tree gets its own node type instead of the base one.
		return new MonitorServerConnectionNode(parent,connection);
	}
}
