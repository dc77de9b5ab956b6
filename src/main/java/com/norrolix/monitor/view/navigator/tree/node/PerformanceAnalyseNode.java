/*
 * Defines a leaf added directly under each server connection. Its menu entry and its double-click
 * run one OpenPerformanceAnalyseViewAction, shown with the PERFORMANCE_ANALYZER image.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenPerformanceAnalyseViewAction;

import org.eclipse.jface.action.IAction;

public class PerformanceAnalyseNode extends MonitorTreeNode {

	/**
	 * Holds the single action instance for this node. Because getExpandImage defers to
	 * getCollapseImage, changing the image there covers both states.
	 */
	IAction openPerformanceAnalyseViewAction = new OpenPerformanceAnalyseViewAction(
			this);

	public PerformanceAnalyseNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.PERFORMANCE_ANALYZER;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	public IAction[] getSingleActions() {
		return new IAction[] { openPerformanceAnalyseViewAction };
	}

	public IAction getDoubleClickAction() {
		return openPerformanceAnalyseViewAction;
	}
}
