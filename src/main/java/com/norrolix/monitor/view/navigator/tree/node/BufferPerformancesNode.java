/*
 * Leaf tree node wrapping a BufferPerformance model object; it reports no children, uses the
 * Images.CACHE key for both states, and routes single actions and double-click to one
 * OpenBufferViewAction.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.model.BufferPerformance;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenBufferViewAction;

import org.eclipse.jface.action.IAction;

public class BufferPerformancesNode extends MonitorTreeNode {
	
	IAction openBufferViewAction = new OpenBufferViewAction(this);

	/**
	 * Unlike most sibling nodes, the node object is typed as BufferPerformance, so only that model
	 * can be attached here.
	 */
	public BufferPerformancesNode(ITreeNode parent, BufferPerformance bufferPerformance) {
		super(parent, bufferPerformance);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.CACHE;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {openBufferViewAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return openBufferViewAction;
	}
}
