/*
 * Defines a leaf node, added by the performance monitor branch, drawn with the SESSION image. It
 * runs one OpenSessionViewAction from its menu or on double-click.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenSessionViewAction;

import org.eclipse.jface.action.IAction;

public class SessionNode extends MonitorTreeNode{
	
	
	
	/**
	 * One instance per node. getSingleActions puts it in a one-element array and
	 * getDoubleClickAction returns it directly.
	 */
	IAction OpenSessionViewAction = new OpenSessionViewAction(this);

	public SessionNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}
	


	public boolean hasChildren() {
		return false;
	}
	public String getCollapseImage() {
		return Images.SESSION;
	}
	public String getExpandImage() {
		return getCollapseImage();
	}
	
	public IAction[] getSingleActions() {
		return new IAction[] { OpenSessionViewAction };
	}
	public IAction getDoubleClickAction() {
		return OpenSessionViewAction;
	}

}
