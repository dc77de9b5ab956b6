/*
 * Childless node shown with Images.DCP_AGENT; its only action, an OpenDcpViewAction bound to this
 * node, serves the single-action list and double-click.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenDcpViewAction;

import org.eclipse.jface.action.IAction;

public class DcpNode extends MonitorTreeNode {
	
	/**
	 * Stored as openDcpAgentViewAction but typed OpenDcpViewAction; it is set after the
	 * MonitorTreeNode constructor completes.
	 */
	IAction openDcpAgentViewAction = new OpenDcpViewAction(this);

	public DcpNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.DCP_AGENT;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {openDcpAgentViewAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return openDcpAgentViewAction;
	}
}
