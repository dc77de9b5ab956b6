/*
 * Serves as the common parent of the monitor tree nodes and adds only a getDoubleClickAction that
 * returns null. The leaf subclasses here override it to return their own action.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

import org.eclipse.jface.action.IAction;

public class MonitorTreeNode extends NavigatorTreeNode {

	public MonitorTreeNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public IAction getDoubleClickAction() {
		return null;
	}
	 
}
