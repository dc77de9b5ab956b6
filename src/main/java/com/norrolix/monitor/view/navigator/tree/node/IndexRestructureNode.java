/*
 * Childless tree node shown with Images.INDEX_REBUILD in both states, with one
 * OpenIndexRestructureAction bound to this node used for its single actions and for double-click.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenIndexRestructureAction;

import org.eclipse.jface.action.IAction;

public class IndexRestructureNode extends MonitorTreeNode {
	
	/**
	 * Created after super(parent, nodeObject) returns, because field initializers run after the
	 * superclass constructor.
	 */
	IAction openIndexRestructureAction = new OpenIndexRestructureAction(this);

	public IndexRestructureNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.INDEX_REBUILD;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {openIndexRestructureAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return openIndexRestructureAction;
	}
}
