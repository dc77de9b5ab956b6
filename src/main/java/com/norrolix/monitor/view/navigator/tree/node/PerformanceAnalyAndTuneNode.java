/*
 * Defines a leaf tuning entry that runs OpenPerformanceAnalyAndTuneAction from its one-item menu
 * and on double-click. It shows PERFORMANCE_ANALYZER_GUIDE in both the collapsed and the expanded
 * state.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenPerformanceAnalyAndTuneAction;

import org.eclipse.jface.action.IAction;

public class PerformanceAnalyAndTuneNode extends MonitorTreeNode {

	/**
	 * Shared by both entry points. Being a field initializer, it is built after the superclass
	 * constructor has run with the parent and node object.
	 */
	IAction openPerformanceAnalyAndTuneAction = new OpenPerformanceAnalyAndTuneAction(
			this);

	public PerformanceAnalyAndTuneNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.PERFORMANCE_ANALYZER_GUIDE;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	public IAction[] getSingleActions() {
		return new IAction[] { openPerformanceAnalyAndTuneAction };
	}

	public IAction getDoubleClickAction() {
		return openPerformanceAnalyAndTuneAction;
	}
}
