/*
 * Defines a leaf node, added by the resource monitor branch, that runs the memory view action from
 * its menu or on double-click. It always draws the MEM image.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenMemoryViewAction;

import org.eclipse.jface.action.IAction;

public class MemoryPerformancesNode extends MonitorTreeNode {

	/**
	 * One action per node, bound to this node. getSingleActions wraps it in a one-element array
	 * and getDoubleClickAction returns it bare.
	 */
	IAction openMemoryViewAction = new OpenMemoryViewAction(this);
	public MemoryPerformancesNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.MEM;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	public IAction[] getSingleActions() {
		return new IAction[] { openMemoryViewAction };
	}

	public IAction getDoubleClickAction() {
		return openMemoryViewAction;
	}

}
