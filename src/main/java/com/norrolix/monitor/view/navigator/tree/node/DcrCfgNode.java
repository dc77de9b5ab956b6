/*
 * Leaf node with Images.DCR_CFG as both its collapse and expand image, exposing one
 * OpenDcrCfgViewAction for its action list and for double-click.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenDcrCfgViewAction;

import org.eclipse.jface.action.IAction;

public class DcrCfgNode extends MonitorTreeNode {
	
	/**
	 * One per node, built with this node after the superclass constructor; both getters return the
	 * identical object.
	 */
	IAction openDcrCfgViewAction = new OpenDcrCfgViewAction(this);

	public DcrCfgNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.DCR_CFG;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {openDcrCfgViewAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return openDcrCfgViewAction;
	}
}
