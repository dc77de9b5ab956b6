/*
 * Defines a leaf node with the RLOG_PKG image. The resource monitor branch adds it in place of
 * LogBufferNode, and its menu and double-click run one OpenRlogPkgViewAction.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenRlogPkgViewAction;

import org.eclipse.jface.action.IAction;

public class RlogPkgNode extends MonitorTreeNode{

	/**
	 * Created once per node. Both getSingleActions and getDoubleClickAction return this instance.
	 */
	IAction openRlogPkgViewAction = new OpenRlogPkgViewAction(this);

	public RlogPkgNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}
	
	public boolean hasChildren() {
		return false;
	}
	public String getCollapseImage() {
		return Images.RLOG_PKG;
	}
	public String getExpandImage() {
		return getCollapseImage();
	}
	
	public IAction[] getSingleActions() {
		return new IAction[] { openRlogPkgViewAction };
	}
	public IAction getDoubleClickAction() {
		return openRlogPkgViewAction;
	}
}
