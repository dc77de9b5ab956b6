package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.tool.model.ServerConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The root of the navigator: one child per registered connection. The registrations are kept in the file of
 * ServerConnection.getRegistryFile(); a reload keeps the node (and so the session) of a connection still there.
 */
public class ServerConnectionsNode extends NavigatorTreeNode {

	private final Map<String, ServerConnectionNode> nodes = new HashMap<String, ServerConnectionNode>();

	public ServerConnectionsNode(Object nodeObject) {
		super(null, nodeObject);
	}

	@Override
	public String getText() {
		return "";
	}

	@Override
	protected void doLoadChildren() {
		Map<String, ServerConnectionNode> old = new HashMap<String, ServerConnectionNode>(nodes);
		nodes.clear();
		for (ServerConnection connection : ServerConnection.load()) {
			ServerConnectionNode node = old.get(connection.getName());
			addChild(node != null ? node : createServerConnectionNode(connection));
		}
	}

	/** Makes the node of one registered connection. */
	protected ServerConnectionNode createServerConnectionNode(ServerConnection connection) {
		return new ServerConnectionNode(this, connection);
	}

	@Override
	public void addChild(ITreeNode child) {
		super.addChild(child);
		ServerConnection connection = (ServerConnection) child.getNodeObject();
		nodes.put(connection.getName(), (ServerConnectionNode) child);
	}

	/** Removes the connection node from the tree (not from the registry file: see save). */
	public void removeChild(ServerConnectionNode child) {
		children.remove(child);
		nodes.remove(((ServerConnection) child.getNodeObject()).getName());
	}

	/** Writes the registered (not temporary) connections of the tree to the registry file. */
	public void save() {
		List<ServerConnection> connections = new ArrayList<ServerConnection>();
		for (ITreeNode child : getChildren()) {
			ServerConnection connection = (ServerConnection) child.getNodeObject();
			if (!connection.tempory) {
				connections.add(connection);
			}
		}
		ServerConnection.save(connections);
	}
}
