/*
 * Childless node drawn with Images.KEEP_BUF in either state, offering one OpenKeepBufViewAction
 * bound to this node for single actions and for double-click.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenKeepBufViewAction;

import org.eclipse.jface.action.IAction;

public class KeepBufNode extends MonitorTreeNode {
	
	/**
	 * Set after the MonitorTreeNode constructor runs; both getters return it as the same object.
	 */
	IAction openKeepBufAction = new OpenKeepBufViewAction(this);

	public KeepBufNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.KEEP_BUF;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {openKeepBufAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return openKeepBufAction;
	}
}
