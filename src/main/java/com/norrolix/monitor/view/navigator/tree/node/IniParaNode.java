/*
 * Leaf navigator node displayed with Images.INI_PARA whose single OpenIniParaViewAction, tied to
 * this node, serves the action list and double-click.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenIniParaViewAction;

import org.eclipse.jface.action.IAction;

public class IniParaNode extends MonitorTreeNode {
	
	/**
	 * One instance per node; getSingleActions builds a new one-element array around it on each
	 * call.
	 */
	IAction openIniParaViewAction = new OpenIniParaViewAction(this);

	public IniParaNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.INI_PARA;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {openIniParaViewAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return openIniParaViewAction;
	}
}
