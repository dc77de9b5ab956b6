/*
 * Provides a leaf navigator node whose one-item context menu and whose double-click both run the
 * same memory config wizard action. It draws the MEM_CONFIG_GUIDE image whether the node is
 * collapsed or expanded.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenMemoryConfigWizardAction;

import org.eclipse.jface.action.IAction;

public class MemoryConfigWizardNode extends MonitorTreeNode{

	/**
	 * Created once per node with the node passed in. getSingleActions and getDoubleClickAction
	 * both hand out this one instance, so any enabled state set on it applies to both.
	 */
	IAction openMemorySettingWizardAction = new OpenMemoryConfigWizardAction(this);
	
	public MemoryConfigWizardNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	
	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.MEM_CONFIG_GUIDE;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}
	
	public IAction[] getSingleActions() {
		return new IAction[] { openMemorySettingWizardAction };
	}

	public IAction getDoubleClickAction() {
		return openMemorySettingWizardAction;
	}

}
