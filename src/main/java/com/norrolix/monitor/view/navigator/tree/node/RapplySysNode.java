/*
 * Defines a leaf node drawn with the RAPPLY_SYS image. Selecting its single menu entry or
 * double-clicking it runs one OpenRapplySysViewAction.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenRapplySysViewAction;

import org.eclipse.jface.action.IAction;

public class RapplySysNode extends MonitorTreeNode{
	
	
	
	/**
	 * Bound to this node at construction. The menu array and the double-click lookup both refer to
	 * this same object.
	 */
	IAction openRapplySysViewAction = new OpenRapplySysViewAction(this);

	public RapplySysNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}
	


	public boolean hasChildren() {
		return false;
	}
	public String getCollapseImage() {
		return Images.RAPPLY_SYS;
	}
	public String getExpandImage() {
		return getCollapseImage();
	}
	
	public IAction[] getSingleActions() {
		return new IAction[] { openRapplySysViewAction };
	}
	public IAction getDoubleClickAction() {
		return openRapplySysViewAction;
	}

}
