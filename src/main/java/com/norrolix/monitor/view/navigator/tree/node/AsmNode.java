/*
 * Leaf navigator node whose single action is an OpenAsmViewAction bound to this node, and which
 * serves both the context action list and the double-click handler.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenAsmViewAction;

import org.eclipse.jface.action.IAction;

public class AsmNode extends MonitorTreeNode {
	
	/**
	 * Created per node once the superclass constructor has run; because the two getters share it,
	 * menu and double-click behave the same.
	 */
	IAction openAsmViewAction = new OpenAsmViewAction(this);

	public AsmNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.ASM;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {openAsmViewAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return openAsmViewAction;
	}
}
