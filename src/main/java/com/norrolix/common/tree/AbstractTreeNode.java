package com.norrolix.common.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node that loads its children on first demand through loadChildren(). addChild only appends; it does not
 * set the child's parent (the child gets it from its constructor).
 */
public abstract class AbstractTreeNode implements ITreeNode {

	protected Object nodeObject;

	protected ITreeNode parent;

	protected List<ITreeNode> children = new ArrayList<ITreeNode>();

	/** True until the children have been loaded. */
	protected boolean needLoad = true;

	public AbstractTreeNode() {
	}

	public AbstractTreeNode(ITreeNode parent, Object nodeObject) {
		this.parent = parent;
		this.nodeObject = nodeObject;
	}

	/** Adds the children of this node with addChild. */
	protected abstract void loadChildren();

	public ITreeNode getParent() {
		return parent;
	}

	public Object getNodeObject() {
		return nodeObject;
	}

	public String getText() {
		return String.valueOf(nodeObject);
	}

	public ITreeNode[] getChildren() {
		return getChildren(false);
	}

	public ITreeNode[] getChildren(boolean reload) {
		if (reload || needLoad) {
			children.clear();
			needLoad = false;
			loadChildren();
		}
		return children.toArray(new ITreeNode[children.size()]);
	}

	public int getChildCount() {
		return getChildren().length;
	}

	public void addChild(ITreeNode child) {
		children.add(child);
	}
}
