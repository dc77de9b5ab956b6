/*
 * Non-leaf tree node with no actions or images of its own; its only child comes from
 * doLoadChildren.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.model.MemoryPerformance;

public class MemManagerNode extends MonitorTreeNode{

	public MemManagerNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	protected void doLoadChildren() {
		// Each call adds a fresh MemoryPerformancesNode whose model is named from a localized
		// message.
		addChild(new MemoryPerformancesNode(this, new MemoryPerformance(Messages.getMessage("node.monitor.memManager.memory.name"))));
	}

}
