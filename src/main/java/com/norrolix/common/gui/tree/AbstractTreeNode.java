package com.norrolix.common.gui.tree;

import com.norrolix.common.tree.ITreeNode;

/**
 * The tree node of the GUI tables: a lazily loaded node (see com.norrolix.common.tree.AbstractTreeNode).
 */
public abstract class AbstractTreeNode extends com.norrolix.common.tree.AbstractTreeNode {

	public AbstractTreeNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}
}
