/*
 * Supplies the connections-list node for the monitor. Its only change is to build each child as a
 * MonitorServerConnectionNode, so every connection gets the monitor's child loading and menu.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.manager.view.navigator.tree.node.ServerConnectionsNode;
import com.norrolix.tool.model.ServerConnection;

public class MonitorServerConnectionsNode extends ServerConnectionsNode {

	public MonitorServerConnectionsNode(Object nodeObject) {
		super(nodeObject);
	}

	/**
	 * Each call returns a new node whose parent is this list node and whose object is the given
	 * connection.
	 */
	protected MonitorServerConnectionNode createServerConnectionNode(
			ServerConnection serverConnection) {
		MonitorServerConnectionNode node = new MonitorServerConnectionNode(this,
				serverConnection);
		return node;
	}

}
