/*
 * Defines a leaf node that shows the BATCH_RESULTSET image. Its menu and its double-click both run
 * one OpenOtherViewAction.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenOtherViewAction;

import org.eclipse.jface.action.IAction;

public class PreReturnNode extends MonitorTreeNode{
	
	
	
	/**
	 * Created per node with this node as its argument. Both the menu lookup and the double-click
	 * lookup return this same instance.
	 */
	IAction openCaptureViewAction = new OpenOtherViewAction(this);

	public PreReturnNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}
	


	public boolean hasChildren() {
		return false;
	}
	public String getCollapseImage() {
		return Images.BATCH_RESULTSET;
	}
	public String getExpandImage() {
		return getCollapseImage();
	}
	
	public IAction[] getSingleActions() {
		return new IAction[] { openCaptureViewAction };
	}
	public IAction getDoubleClickAction() {
		return openCaptureViewAction;
	}

}
