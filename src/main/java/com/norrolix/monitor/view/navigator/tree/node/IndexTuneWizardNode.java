/*
 * Leaf node using Images.INDEX_OPTIMIZE for both images, with one OpenIndexTuneWizardAction built
 * with this node as both its only single action and its double-click action.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenIndexTuneWizardAction;

import org.eclipse.jface.action.IAction;

public class IndexTuneWizardNode extends MonitorTreeNode {
	
	/**
	 * Named openIndexSettingWizardAction but holds an OpenIndexTuneWizardAction; the one instance
	 * is shared by both getters.
	 */
	IAction openIndexSettingWizardAction = new OpenIndexTuneWizardAction(this);

	public IndexTuneWizardNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.INDEX_OPTIMIZE;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {openIndexSettingWizardAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return openIndexSettingWizardAction;
	}
}
