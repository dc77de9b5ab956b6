/*
 * Leaf navigator node for a model Thread object, whose single-selection and double-click actions
 * are one OpenThreadViewAction built around this node; it shows the THREAD image in both states.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenThreadViewAction;

import org.eclipse.jface.action.IAction;

public class ThreadNode extends MonitorTreeNode {
	IAction openThreadViewAction = new OpenThreadViewAction(this);

	/**
	 * Fully qualified because the simple name Thread would resolve to java.lang.Thread; the model
	 * object becomes this node's node object.
	 */
	public ThreadNode(ITreeNode parent, com.norrolix.monitor.model.Thread threadPerformance) {
		super(parent, threadPerformance);
	}
	
	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.THREAD;
	}
	
	public String getExpandImage() {
		return getCollapseImage();
	}

	public IAction[] getSingleActions() {
		return new IAction[] { openThreadViewAction };
	}

	public IAction getDoubleClickAction() {
		return openThreadViewAction;
	}

}
