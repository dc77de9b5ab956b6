/*
 * Defines a leaf node shown with the ERROR image. Its one-item menu and its double-click both run
 * the same OpenErrViewAction.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenErrViewAction;

import org.eclipse.jface.action.IAction;

public class RuntimeErrNode extends MonitorTreeNode{
	
	
	
	/**
	 * The node's single action, constructed with this node and shared by the menu and the
	 * double-click.
	 */
	IAction openErrViewAction = new OpenErrViewAction(this);

	public RuntimeErrNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}
	


	public boolean hasChildren() {
		return false;
	}
	public String getCollapseImage() {
		return Images.ERROR;
	}
	public String getExpandImage() {
		return getCollapseImage();
	}
	
	public IAction[] getSingleActions() {
		return new IAction[] { openErrViewAction };
	}
	public IAction getDoubleClickAction() {
		return openErrViewAction;
	}

}
