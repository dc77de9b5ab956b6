/*
 * Leaf navigator node whose single-selection and double-click actions are one
 * OpenThreadConfigWizardAction built around this node; it shows the THREAD_CONFIG_GUIDE image
 * whether expanded or collapsed.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenThreadConfigWizardAction;

import org.eclipse.jface.action.IAction;

public class ThreadConfigWizardNode extends MonitorTreeNode {
	/**
	 * Created with the node, so every menu click and double-click on this node goes through this
	 * one instance.
	 */
	IAction openThreadSettingWizardAction = new OpenThreadConfigWizardAction(this);

	public ThreadConfigWizardNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}
	
	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.THREAD_CONFIG_GUIDE;
	}
	
	public String getExpandImage() {
		return getCollapseImage();
	}

	public IAction[] getSingleActions() {
		return new IAction[] { openThreadSettingWizardAction };
	}

	public IAction getDoubleClickAction() {
		return openThreadSettingWizardAction;
	}

}
