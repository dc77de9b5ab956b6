package com.norrolix.common.tree;

/**
 * A node of a lazily loaded tree: the navigator's nodes and the elements of tree-shaped tables.
 */
public interface ITreeNode {

	ITreeNode getParent();

	Object getNodeObject();

	/** The label of the node. */
	String getText();

	boolean hasChildren();

	ITreeNode[] getChildren();

	/** The children, loaded again first when reload is true. */
	ITreeNode[] getChildren(boolean reload);

	int getChildCount();

	void addChild(ITreeNode child);
}
