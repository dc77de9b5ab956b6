/*
 * Defines a leaf node drawn with the RAPPLY_LOG_TASK image. Its single menu entry and its
 * double-click run the same OpenRapplyLogTaskViewAction.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenRapplyLogTaskViewAction;

import org.eclipse.jface.action.IAction;

public class RapplyLogTaskNode extends MonitorTreeNode{
	
	
	
	/**
	 * One instance per node, built after the superclass constructor and returned unchanged by
	 * getSingleActions and getDoubleClickAction.
	 */
	IAction openRapplyLogTaskViewAction = new OpenRapplyLogTaskViewAction(this);

	public RapplyLogTaskNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}
	


	public boolean hasChildren() {
		return false;
	}
	public String getCollapseImage() {
		return Images.RAPPLY_LOG_TASK;
	}
	public String getExpandImage() {
		return getCollapseImage();
	}
	
	public IAction[] getSingleActions() {
		return new IAction[] { openRapplyLogTaskViewAction };
	}
	public IAction getDoubleClickAction() {
		return openRapplyLogTaskViewAction;
	}

}
