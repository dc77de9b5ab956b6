/*
 * Leaf node with Images.CACHE_LOG for both states; an OpenLogBufferViewAction built for this node
 * is its only single action and its double-click action.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenLogBufferViewAction;

import org.eclipse.jface.action.IAction;

public class LogBufferNode extends MonitorTreeNode {
	
	/**
	 * The field is named openLogViewAction, the same name LogFileNode uses for an
	 * OpenLogFileViewAction; here it holds the buffer variant.
	 */
	IAction openLogViewAction = new OpenLogBufferViewAction(this);

	public LogBufferNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.CACHE_LOG;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {openLogViewAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return openLogViewAction;
	}
}
