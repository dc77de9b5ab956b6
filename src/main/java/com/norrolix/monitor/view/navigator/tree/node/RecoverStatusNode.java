/*
 * Defines a leaf node with the RECOVER_STATUS image whose menu and double-click share one
 * OpenRecoverStatusViewAction. The expanded image simply repeats the collapsed one.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenRecoverStatusViewAction;

import org.eclipse.jface.action.IAction;

public class RecoverStatusNode extends MonitorTreeNode{
	
	
	
	/**
	 * The only action this node offers. It is created once and returned by both getSingleActions
	 * and getDoubleClickAction.
	 */
	IAction openRecoverStatusViewAction = new OpenRecoverStatusViewAction(this);

	public RecoverStatusNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}
	


	public boolean hasChildren() {
		return false;
	}
	public String getCollapseImage() {
		return Images.RECOVER_STATUS;
	}
	public String getExpandImage() {
		return getCollapseImage();
	}
	
	public IAction[] getSingleActions() {
		return new IAction[] { openRecoverStatusViewAction };
	}
	public IAction getDoubleClickAction() {
		return openRecoverStatusViewAction;
	}

}
